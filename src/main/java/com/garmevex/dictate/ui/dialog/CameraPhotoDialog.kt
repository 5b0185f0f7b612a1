package com.garmevex.dictate.ui.dialog

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import java.io.File
import java.io.FileOutputStream

/**
 * Takes a photo with the device camera and hands its file Uri to the screen below under
 * [resultKey]. The photo is written as a JPEG into the app's cache directory. Cancelling, or a
 * camera that returns no picture, closes the dialog with no result.
 */
class CameraPhotoDialog : BaseDialogFragment() {

    companion object {
        private val className = CameraPhotoDialog::class.java.name

        fun resultKey(): String = className
    }

    private val takePhoto = registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        if (bitmap == null) {
            context?.let { Toast.makeText(it, R.string.camera_photo_failed, Toast.LENGTH_SHORT).show() }
            view?.findViewById<Button>(ViewIds.takePhotoButton)?.isEnabled = true
            return@registerForActivityResult
        }
        setBackStackResult(resultKey(), savePhoto(bitmap))
        dismissCard()
    }

    override fun getLayoutResId(): Int = R.layout.dialog_camera_photo

    override fun isTranslucentEnabled(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(ViewIds.takePhotoButton)!!.setOnClickListener {
            it.isEnabled = false
            takePhoto.launch(null)
        }
        view.findViewById<Button>(ViewIds.cancelButton)!!.setOnClickListener { dismissCard() }
        view.findViewById<View>(ViewIds.container)!!.setOnClickListener { dismissCard() }
    }

    private fun savePhoto(bitmap: Bitmap): Uri {
        val file = File(requireContext().cacheDir, "photo_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }

    override fun dismissCard(delay: Long) {
        if (isAdded) component.closeDialog()
    }
}

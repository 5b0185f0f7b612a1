package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds

/**
 * Reads a code into a text field and hands it to the screen below under [resultKey]. Cancelling
 * closes the dialog with no result.
 */
class CameraReaderDialog : BaseDialogFragment() {

    companion object {
        // Saved-state key the read text is delivered under
        val resultKey: String = CameraReaderDialog::class.java.name
    }

    override fun getLayoutResId(): Int = R.layout.dialog_camera_reader

    override fun isTranslucentEnabled(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val input = view.findViewById<EditText>(ViewIds.textInputEditText)!!
        view.findViewById<Button>(ViewIds.okButton)!!.setOnClickListener {
            val text = input.text.toString().trim()
            if (text.isNotEmpty()) {
                setBackStackResult(resultKey, text)
                dismissCard()
            }
        }
        view.findViewById<Button>(ViewIds.cancelButton)!!.setOnClickListener { dismissCard() }
        view.findViewById<View>(ViewIds.container)!!.setOnClickListener { dismissCard() }
    }

    override fun dismissCard(delay: Long) {
        if (isAdded) component.closeDialog()
    }
}

/*
 * Navigates from the attachment screen using AttachmentDirections. Opening an attachment passes
 * the TaskAttachment as an argument and returns nothing, while the camera dialog returns a Uri to
 * the observer registered just before navigating. setFragment must come before both, since the
 * controller is resolved lazily from that fragment and then kept.
 */
package com.garmevex.dictate.navigation

import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.ui.dialog.CameraPhotoDialog
import com.garmevex.dictate.ui.fragment.AttachmentDirections

class TaskAttachmentNavigatorImpl : TaskAttachmentNavigator {
    private lateinit var fragment: Fragment

    private val navController: NavController by lazy {
        fragment.findNavController()
    }

    /**
     * Sets the fragment whose NavController is used for navigation.
     *
     * @param fragment Fragment object
     */
    override fun setFragment(fragment: Fragment) {
        this.fragment = fragment
    }

    override fun showTaskAttachment(taskAttachment: TaskAttachment) {
        // Nothing is observed for this destination.
        navController.navigate(AttachmentDirections.showTaskAttachment(taskAttachment))
    }

    override fun showCameraPhotoDialog(
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Uri>
    ) {
        navController.observeSavedStateHandle(
            viewLifecycleOwner,
            observer, CameraPhotoDialog.resultKey())
        navController.navigate(AttachmentDirections.cameraPhoto())
    }
}

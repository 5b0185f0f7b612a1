package com.garmevex.dictate.navigation

import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.garmevex.dictate.rules.domain.model.TaskAttachment

/**
 * Navigation for task attachments. setFragment must be called first.
 */
interface TaskAttachmentNavigator {
    /**
     * Sets the fragment whose NavController is used for navigation.
     *
     * @param fragment Fragment object
     */
    fun setFragment(fragment: Fragment)

    /**
     * Opens the attachment with no result observer.
     */
    fun showTaskAttachment(taskAttachment: TaskAttachment)

    fun showCameraPhotoDialog(
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Uri>
    )
}

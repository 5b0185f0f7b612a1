package com.garmevex.dictate.ui.fragment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garmevex.dictate.R
import com.garmevex.dictate.rules.domain.model.TaskAttachment

/**
 * The actions of taskAttachmentsFragment in nav_task_attachments (Safe-Args form).
 */
class AttachmentDirections private constructor() {

    private data class ShowTaskAttachmentAction(
        private val taskAttachment: TaskAttachment,
    ) : NavDirections {
        override val actionId: Int = R.id.action_task_attachments_to_image_viewer

        override val arguments: Bundle
            get() = Bundle().apply { putParcelable("TaskAttachment", taskAttachment) }
    }

    companion object {
        fun showTaskAttachment(taskAttachment: TaskAttachment): NavDirections =
            ShowTaskAttachmentAction(taskAttachment)

        fun cameraPhoto(): NavDirections =
            ActionOnlyNavDirections(R.id.action_task_attachments_to_camera_photo)
    }
}

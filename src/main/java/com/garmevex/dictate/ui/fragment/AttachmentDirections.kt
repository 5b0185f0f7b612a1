package com.garmevex.dictate.ui.fragment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garmevex.dictate.R
import com.garmevex.dictate.rules.domain.model.TaskAttachment

/**
 * The actions leaving the task attachments screen.
 */
class AttachmentDirections {
    private data class ShowTaskAttachmentAction(private val taskAttachment: TaskAttachment) : NavDirections {
        override val actionId: Int = R.id.action_task_attachments_to_image_viewer

        override val arguments: Bundle
            get() = Bundle().apply { putParcelable(TaskAttachment.ARG_TASK_ATTACHMENT, taskAttachment) }
    }

    companion object {
        // Opens the image viewer on the attachment, under the argument "TaskAttachment"
        fun showTaskAttachment(taskAttachment: TaskAttachment): NavDirections = ShowTaskAttachmentAction(taskAttachment)

        fun cameraPhoto(): NavDirections = ActionOnlyNavDirections(R.id.action_task_attachments_to_camera_photo)
    }
}

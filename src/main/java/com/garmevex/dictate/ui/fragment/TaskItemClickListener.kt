/*
 * Handles a tap on a queue row. For an uploaded or transcoding task it opens the task dialog next
 * to the row's title, and the item chosen there goes to ItemActionObserver. For any other status
 * it acts like the upload button, through the fragment's TaskActionHandler.
 */
package com.garmevex.dictate.ui.fragment

import android.view.View
import android.widget.TextView
import com.garmevex.dictate.R
import com.garmevex.dictate.extensions.isSupportedByDevice
import com.garmevex.dictate.extensions.isTaskAttachmentsEnabled
import com.garmevex.dictate.navigation.removeSavedStateFromNavController
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.ui.dialog.QueueTaskDialog
import com.garmevex.dictate.ui.fragment.callbacks.TaskItemCallback

class TaskItemClickListener(internal val fragment: QueueFragment) : TaskItemCallback {

    override fun onTaskItemClick(position: Int, itemView: View) {
        fragment.presenter?.let { presenter ->
            val task = presenter.getTask(position)
            task?.let {
                when (task.uploadStatus) {
                    UploadStatus.UPLOADED.value,
                    UploadStatus.TRANSCODING.value -> {
                        // The dialog opens only when notes or attachments are available; otherwise
                        // the tap on a finished task does nothing.
                        if (isSupportedByDevice() || isTaskAttachmentsEnabled()) {
                            val titleView: TextView = itemView.findViewById(R.id.titleNumber)!!
                            titleView.getLocationOnScreen(fragment.locationBuffer)

                            fragment.removeSavedStateFromNavController<Int>(QueueTaskDialog.TAG)
                            // The y position is moved down by the title height divided by 2.5; for
                            // example, a 40 px title gives 16 px.
                            fragment.navigator().showQueueTaskDialog(fragment.locationBuffer[0],
                                    fragment.locationBuffer[1] + (titleView.height/2.5f).toInt(), task, fragment,
                                    ItemActionObserver(task, this, itemView, position))

                        }
                    }
                    else -> {
                        // Non-finished tasks go to the upload handler, which retries failed
                        // uploads and ignores the rest.
                        fragment.taskActionHandler.onUploadClick(position)
                    }
                }
            }
        }
    }

}

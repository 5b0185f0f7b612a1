package com.garmevex.dictate.ui.fragment

import android.view.View
import androidx.lifecycle.Observer
import com.garmevex.dictate.extensions.isSupportedByDevice
import com.garmevex.dictate.extensions.isTaskAttachmentsEnabled
import com.garmevex.dictate.rules.domain.model.Task

/**
 * Handles the dialog's chosen item. 0 opens notes and 1 opens attachments, each only if its check
 * passes. Other values are ignored. The last argument is true when the task has none yet.
 */
class ItemActionObserver(private val task: Task, private val listener: TaskItemClickListener, private val view: View, position: Int) : Observer<Int> {
    override fun onChanged(value: Int) {
        when (value) {
            0 -> {
                if(isSupportedByDevice()) {
                    view.getLocationOnScreen(listener.fragment.locationBuffer)
                    listener.fragment.navigator().showNotes(false, task.id, !task.hasNotes)
                }
            }
            1 -> {
                if(isTaskAttachmentsEnabled()){
                    view.getLocationOnScreen(listener.fragment.locationBuffer)
                    listener.fragment.navigator().showAttachments(task.id, !task.hasAttachments)
                }
            }
            else -> { }
        }
    }
}

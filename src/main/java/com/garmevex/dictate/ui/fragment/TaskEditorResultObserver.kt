package com.garmevex.dictate.ui.fragment

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.viewholder.TaskViewHolder
import com.garmevex.dictate.ui.dialog.TaskEditorDialog

class TaskEditorResultObserver(private val handler: TaskActionHandler ,view: View, private val holderPosition: Int
, private val position: Int) : Observer<TaskEditorDialog.TaskEditorResult.TaskEditorAction> {
    /**
     * On a priority change, the row found via holderPosition starts its updating state, then the
     * presenter updates the task at position. A reset goes to the presenter.
     */
    override fun onChanged(action: TaskEditorDialog.TaskEditorResult.TaskEditorAction) {
        if (action is TaskEditorDialog.TaskEditorResult.TaskEditorAction.PriorityChanged) {
            (handler.fragment.view!!.findViewById<RecyclerView>(ViewIds.recyclerView)!!.findViewHolderForAdapterPosition(holderPosition) as? TaskViewHolder)?.startPriorityUpdate()
            handler.fragment.presenter?.updateTaskPriority(position, action.priority.value)
        } else if (action is TaskEditorDialog.TaskEditorResult.TaskEditorAction.ResetRequested) {
            handler.fragment.presenter?.resetTask(position)
        }

    }
}

package com.garmevex.dictate.ui.fragment.callbacks

import android.view.View

interface TaskActionCallback {
    /**
     * Progress here is an Int, while TasksInterface listeners receive a Double.
     */
    fun onTaskActionClick(position: Int, progress: Int, view: View, anchorView: View)
    fun onTaskDismissed(taskId: Int)
}

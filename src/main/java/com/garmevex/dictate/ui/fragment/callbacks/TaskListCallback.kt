package com.garmevex.dictate.ui.fragment.callbacks

interface TaskListCallback {
    /**
     * Task ids arrive as Long here, while TaskActionCallback.onTaskDismissed takes Int.
     */
    fun onTaskSelected(position: Int, taskId: Long)
}

package com.garmevex.dictate.ui.fragment.callbacks

interface TaskListCallback {
    /**
     * Task ids arrive as Long here, while Task.id is an Int.
     */
    fun onTaskProgress(position: Int, taskId: Long)
}

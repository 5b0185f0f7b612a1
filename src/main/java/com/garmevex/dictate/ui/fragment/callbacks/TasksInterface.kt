package com.garmevex.dictate.ui.fragment.callbacks

interface TasksInterface {
    fun clear()
    /**
     * The returned function takes a (Double) -> Unit listener, not a progress value.
     */
    fun getProgressListener(): ((Double) -> Unit) -> Unit
}

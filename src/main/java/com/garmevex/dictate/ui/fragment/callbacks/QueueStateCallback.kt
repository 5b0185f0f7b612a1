package com.garmevex.dictate.ui.fragment.callbacks

interface QueueStateCallback {
    fun onQueueStarted()
    /**
     * Pausing and stopping are distinct callbacks, so implementers must handle each one.
     */
    fun onQueuePaused()
    fun onQueueStopped()
}

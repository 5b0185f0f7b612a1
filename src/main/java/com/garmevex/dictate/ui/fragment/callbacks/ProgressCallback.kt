package com.garmevex.dictate.ui.fragment.callbacks

interface ProgressCallback {
    /**
     * Progress is a fraction, 0 to 1.
     */
    fun onProgress(progress: Float)

    // True while the receiver can take updates
    fun ready(): Boolean
}

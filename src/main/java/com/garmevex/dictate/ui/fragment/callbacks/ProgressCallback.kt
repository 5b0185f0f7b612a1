package com.garmevex.dictate.ui.fragment.callbacks

interface ProgressCallback {
    /**
     * Carries no value, so any progress figure must be read separately.
     */
    fun onProgressUpdated()
}

package com.garmevex.dictate.ui.fragment.callbacks

/**
 * State changes the home screen hands to its task tabs. The queue tab and the draft tab each
 * override the ones they act on; the others do nothing.
 */
interface QueueStateCallback {
    fun enableTab() {}
    fun disableTab() {}
    fun showPlaceholder() {}
    fun updateEmptyState() {}
    fun resumeQueue() {}
    fun showRefreshing() {}
    fun resumePresenter() {}
    fun showEmptyState() {}
}

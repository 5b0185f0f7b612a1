package com.garmevex.dictate.ui.fragment.callbacks

import android.view.View

/**
 * Row actions of the task lists. The queue list reports the options, upload and play/pause
 * buttons, the draft list taps and long presses; a receiver overrides the ones its list reports.
 */
interface TaskActionCallback {
    /**
     * position indexes the task list, holderPosition the adapter (header rows included).
     */
    fun onShowOptions(position: Int, holderPosition: Int, rootView: View, view: View) {}
    fun onUploadClick(position: Int) {}
    fun onPlayPauseClick(position: Int, holderPosition: Int) {}
    fun onItemClick(position: Int) {}
    /**
     * touchX is the x of the press inside the row, in pixels.
     */
    fun onItemLongPress(position: Int, touchX: Int, root: View, view: View) {}
}

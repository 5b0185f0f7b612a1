package com.garmevex.dictate.ui.fragment.callbacks

import android.view.View

interface TaskItemCallback {
    /**
     * Passes the position and the clicked row together. No item object is passed.
     */
    fun onTaskItemClick(position: Int, view: View)
}

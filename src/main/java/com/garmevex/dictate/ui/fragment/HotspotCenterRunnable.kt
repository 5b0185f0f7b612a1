package com.garmevex.dictate.ui.fragment

import android.graphics.drawable.RippleDrawable
import android.view.View

/**
 * A Runnable that sets the hotspot to the center of a view's RippleDrawable.
 *
 * @param view The view whose hotspot is to be centered.
 */
internal class HotspotCenterRunnable(private val view: View) : Runnable {
    /**
     * Runs the hotspot centering logic. Sets the hotspot position to the center of the view's RippleDrawable.
     */
    override fun run() {
        // Width and height are read at run time. Posting this before layout leaves them 0, which
        // puts the hotspot at (0, 0).
        view.let {
            if (it.background is RippleDrawable) {
                // For example, a 96x48 view gets its hotspot at (48, 24).
                val newFocusX = view.width / 2f
                val newFocusY = view.height / 2f
                (it.background as RippleDrawable).setHotspot(newFocusX, newFocusY)
            }
        }
    }
}

/*
 * Performs one seek step of a press-and-hold on the backward or forward button, using counters and
 * flags shared through the HoldTouchListener that created it.
 */
package com.garmevex.dictate.ui.fragment

import android.view.View
import android.widget.ImageButton
import com.garmevex.dictate.ViewIds
import io.tpro.timelineview.TimelineViewGLSurfaceView

internal class HoldSeekAction(
    private val holdTouch: HoldTouchListener,
    private val view: View
) {
    fun seek() {
        holdTouch.repeatCount.element++
        if (!holdTouch.fragment.isAdded) return
        if (holdTouch.released.element) return
        // Seeks in larger steps once the button has been held past the threshold.
        val step = if (holdTouch.repeatCount.element > holdTouch.threshold)
            // For example, with baseStep 2, acceleratedStep 5 and threshold 10, the 11th call
            // onward seeks by 10 instead of 2.
            holdTouch.baseStep * holdTouch.acceleratedStep
        else
            holdTouch.baseStep
        val root = holdTouch.fragment.view
        // Any view other than the two seek buttons falls through without seeking.
        when (view) {
            root?.findViewById<ImageButton>(ViewIds.backwardButton) ->
                root!!.findViewById<TimelineViewGLSurfaceView>(ViewIds.timelineView)!!.seekTo(-step)
            root?.findViewById<ImageButton>(ViewIds.forwardButton) ->
                root!!.findViewById<TimelineViewGLSurfaceView>(ViewIds.timelineView)!!.seekTo(step)
        }
    }
}

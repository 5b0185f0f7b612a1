package com.garmevex.dictate.ui.fragment

import com.garmevex.dictate.ViewIds
import io.tpro.timelineview.TimelineViewGLSurfaceView

// Runs the action once the timeline view can draw, otherwise schedules another attempt.
internal class WaitForTimelineRunnable(
    private val bridge: TimelineBridge,
    private val action: () -> Unit
) : Runnable {
    /**
     * Retries every 100 ms while the fragment stays ready and the timeline has no data.
     */
    override fun run() {
        // Stops the retry loop for good; nothing reschedules it.
        if (!bridge.fragment.ready()) return
        val timelineView = bridge.fragment.view?.findViewById<TimelineViewGLSurfaceView>(ViewIds.timelineView)
        if (timelineView != null && timelineView.hasData()) {
            action()
        } else {
            TimelineBridge.runWhenReady(bridge, action)
        }
    }
}

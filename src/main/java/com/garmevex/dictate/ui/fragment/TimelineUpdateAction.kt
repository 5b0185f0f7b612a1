/*
 * Holds one batch of waveform data and, when update is called, passes it to the fragment's
 * timeline view.
 */
package com.garmevex.dictate.ui.fragment

import com.garmevex.dictate.ViewIds
import io.tpro.timelineview.EditMode
import io.tpro.timelineview.TimelineViewGLSurfaceView

internal class TimelineUpdateAction(
    private val bridge: TimelineBridge,
    private val amplitudes: List<Float>,
    private val isLive: Boolean,
    private val startIndex: Int,
    private val endIndex: Int,
    private val recordingType: EditMode
) {
    fun update() {
        // The view is looked up at run time, so a fragment without a view drops the update
        // silently.
        val timelineView = bridge.fragment.view?.findViewById<TimelineViewGLSurfaceView>(ViewIds.timelineView)
        timelineView?.setAmplitudes(amplitudes, isLive, startIndex, endIndex, recordingType)
    }
}

/*
 * Receives waveform data as a WaveformListener and hands it to the fragment's timeline view,
 * deferring each update until the view can draw. drawWaveform wraps the data in a
 * TimelineUpdateAction and posts it through WaitForTimelineRunnable, which runs it once the
 * timeline has data or posts again via runWhenReady.
 */
package com.garmevex.dictate.ui.fragment

import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.service.taskQueueBuilder.WaveformListener
import io.tpro.timelineview.EditMode
import io.tpro.timelineview.TimelineViewGLSurfaceView

internal class TimelineBridge(
    val fragment: RecorderFragment
) : WaveformListener {
    private fun postWhenReady(action: () -> Unit) {
        if (!fragment.ready()) return
        val timelineView = fragment.view?.findViewById<TimelineViewGLSurfaceView>(ViewIds.timelineView)
        // Retries repeat at 100 ms intervals until the view has data, and stop once the fragment
        // is no longer ready.
        timelineView?.postDelayed(WaitForTimelineRunnable(this, action), 100L)
    }

    override val isEnabled: Boolean get() = fragment.isWaveformEnabled

    override fun drawWaveform(
        amplitudes: List<Float>,
        isLive: Boolean,
        startIndex: Int,
        endIndex: Int,
        recordingType: EditMode
    ) {
        postWhenReady(
            TimelineUpdateAction(
                this,
                amplitudes,
                isLive,
                startIndex,
                endIndex,
                recordingType
            )::update
        )
    }

    companion object {
        fun runWhenReady(bridge: TimelineBridge, action: () -> Unit) = bridge.postWhenReady(action)
    }
}

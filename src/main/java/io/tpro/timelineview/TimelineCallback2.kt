package io.tpro.timelineview

/**
 * Implemented by the owner of TimelineSurfaceRenderer. requestRedraw follows every drag step.
 */
interface TimelineCallback2 {
    fun onPlaybackComplete()
    fun onRecordingFinished()
    fun requestRedraw()
}

package io.tpro.timelineview

/**
 * Implemented by the owner of TimelineRenderer2. requestRedraw follows every drag step.
 */
interface TimelineCallback2 {
    fun onPlaybackComplete()
    fun onRecordingFinished()
    fun requestRedraw()
}

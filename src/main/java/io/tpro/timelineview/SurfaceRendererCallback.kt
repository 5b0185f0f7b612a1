package io.tpro.timelineview

/**
 * Implemented by the owner of TimelineSurfaceRenderer. requestRedraw follows every drag step.
 */
interface SurfaceRendererCallback {
    fun onPlaybackComplete()
    fun onRecordingFinished()
    fun requestRedraw()
}

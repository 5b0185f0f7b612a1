package io.tpro.timelineview

/**
 * progress receives the timeline's center index, not a fraction.
 */
interface ProgressListener2 {
    fun onProgress(progress: Int)
}

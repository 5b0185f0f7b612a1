/*
 * Receives the timeline's new center index from TimelineSurfaceRenderer whenever it changes.
 */
package io.tpro.timelineview

interface CenterIndexListener {
    fun onProgress(progress: Int)
}

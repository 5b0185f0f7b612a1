package io.tpro.timelineview

/**
 * Host listener; TimelineView forwards the matching AmplitudeBarCallback calls to it unchanged.
 */
interface TimelineViewListener {
    fun onCenterIndexChanged(centerIndex: Int)
    fun onRecordingRequested()
    fun isRecording(): Boolean
}

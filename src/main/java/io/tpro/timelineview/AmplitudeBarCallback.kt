package io.tpro.timelineview

/**
 * Lets AmplitudeBarRenderer report center changes and query recording state.
 */
interface AmplitudeBarCallback {
    fun onCenterIndexChanged(centerIndex: Int)
    fun onRecordingRequested()
    fun isRecording(): Boolean
}

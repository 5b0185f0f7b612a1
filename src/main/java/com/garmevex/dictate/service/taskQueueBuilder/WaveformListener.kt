package com.garmevex.dictate.service.taskQueueBuilder

import io.tpro.timelineview.EditMode

/**
 * Receives waveform amplitudes to draw, from startIndex to endIndex, live while recording or
 * for a finished recording.
 */
interface WaveformListener {
    val isEnabled: Boolean

    fun drawWaveform(
        amplitudes: List<Float>,
        isLive: Boolean,
        startIndex: Int,
        endIndex: Int,
        recordingType: EditMode
    )
}

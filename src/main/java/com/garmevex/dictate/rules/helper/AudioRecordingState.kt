/*
 * Eight audio recording states, each carrying a fixed integer code from zero to seven.
 */
package com.garmevex.dictate.rules.helper

enum class AudioRecordingState(val value : Int) {
    RECORDING_MODE(0),
    PLAYBACK_MODE(1),
    STOPPED_MODE(2),
    SENDING_MODE(3),
    OVERWRITE_MODE(4),
    INSERT_MODE(5),
    IDLE_MODE(6),
    EDITING_MODE(7)
}

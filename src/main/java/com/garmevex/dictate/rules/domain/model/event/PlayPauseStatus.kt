/*
 * Playback states, each paired with an integer code from 0 to 4.
 */
package com.garmevex.dictate.rules.domain.model.event

enum class PlayPauseStatus(val value: Int) {
    INIT(0),
    PLAYING(1),
    PAUSED(2),
    BUFFERING(3),
    PLAYBACK_ERROR(4),
}

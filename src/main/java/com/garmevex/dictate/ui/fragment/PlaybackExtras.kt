/*
 * Copies uuid and AbsoluteAudioPath from a source intent into a playback intent and forces
 * playback.
 */
package com.garmevex.dictate.ui.fragment

import android.content.Intent

class PlaybackExtras(
    private val sourceIntent: Intent,
    private val fraction: Int
) {
    fun putPlayback(playbackIntent: Intent) {
        playbackIntent.putExtra("uuid", sourceIntent.getStringExtra("uuid"))
        playbackIntent.putExtra("AbsoluteAudioPath", sourceIntent.getStringExtra("AbsoluteAudioPath"))
        // Progress is fraction times 100, so a fraction of 3 sends 300.
        playbackIntent.putExtra("Progress", fraction * 100)
        playbackIntent.putExtra("ForcePlayback", true)
    }
}

package com.garmevex.dictate.ui.fragment

import android.media.MediaPlayer
import com.garmevex.dictate.R

// Maps a media player error code to a message resource; other codes are resolved by elseHandler.
internal class PlaybackErrorMapper(private val code: Int) : (() -> Int) -> Int {
    override fun invoke(elseHandler: () -> Int): Int {
        return mapErrorToResource(elseHandler)
    }

    /**
     * Only the system and timeout codes have their own messages; elseHandler is called only for
     * other codes.
     */
    fun mapErrorToResource(elseHandler: () -> Int): Int {
        return when (code) {
            MediaPlayer.MEDIA_ERROR_SYSTEM -> R.string.no_internet_playback_error
            MediaPlayer.MEDIA_ERROR_TIMED_OUT -> R.string.time_out_playback_error
            else -> elseHandler.invoke()
        }
    }
}

/*
 * Maps a MediaPlayer error code to a string resource id. A timeout maps to the time-out message
 * and MEDIA_ERROR_SYSTEM maps to the no-internet message; any other code defers to the supplied
 * fallback, such as ServerDiedPlaybackErrorMessage.
 */
package com.garmevex.dictate.ui.activity

import android.media.MediaPlayer

import com.garmevex.dictate.R

internal class ErrorMessageResolver(private val code: Int) : ((() -> Int) -> Int) {
    override fun invoke(elseHandler: () -> Int): Int {
        return resolveMessage(elseHandler)
    }

    fun resolveMessage(elseHandler: () -> Int): Int {
        return when (code) {
            MediaPlayer.MEDIA_ERROR_TIMED_OUT -> R.string.time_out_playback_error
            MediaPlayer.MEDIA_ERROR_SYSTEM -> R.string.no_internet_playback_error
            else -> elseHandler()
        }
    }
}

/*
 * Supplies the server-died playback message id, usable as an ErrorMessageResolver fallback.
 */
package com.garmevex.dictate.ui.activity

import com.garmevex.dictate.R

internal object ServerDiedPlaybackErrorMessage: () -> Int {
    override fun invoke() = R.string.server_died_playback_error
}

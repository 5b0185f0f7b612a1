/*
 * Returns the unknown playback error string resource id when invoked.
 */
package com.garmevex.dictate.ui.activity

import com.garmevex.dictate.R

internal object UnknownPlaybackErrorMessage : () -> Int {

    override operator fun invoke(): Int {
        return R.string.unknown_playback_error
    }
}

/*
 * Returns the same server-died playback error string resource on every call.
 */
package com.garmevex.dictate.ui.fragment

import com.garmevex.dictate.R

internal object ServerDiedPlaybackErrorProvider : () -> Int {
    override fun invoke(): Int {
        return R.string.server_died_playback_error
    }
}

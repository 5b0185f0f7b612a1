/*
 * Always yields the string resource for an unknown playback error.
 */
package com.garmevex.dictate.ui.fragment

import com.garmevex.dictate.R

internal object UnknownPlaybackErrorProvider : () -> Int {
    override fun invoke(): Int {
        return R.string.unknown_playback_error
    }
}

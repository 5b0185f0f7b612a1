/*
 * Declares a single entry point that receives a PlaybackService to be filled.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.service.audio.PlaybackService

interface PlaybackServiceInjector {
    fun inject(playbackService: PlaybackService)
}

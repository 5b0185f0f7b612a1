/*
 * Stops playback. playbackProgress returns a function that takes a Double listener, not a progress
 * value.
 */
package com.garmevex.dictate.ui.fragment.callbacks

interface TasksInterface {
    fun stopPlayback()
    fun playbackProgress(): ((Double) -> Unit) -> Unit
}

package com.garmevex.dictate.common.adapter.task

/**
 * Gives the task list the host's playback progress: the returned function takes the listener that
 * receives the progress of the task playing.
 */
interface RefreshTasksProvider {
    fun progressProvider(): ((Double) -> Unit) -> Unit
}

/*
 * Declares playback control for one task: a settable taskId, a status update, a reset with a
 * completion callback and a permission check.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus

interface PlaybackPresenter {
    var taskId: Int
    fun invalidate(completed: () -> Unit)
    fun updateTask(playPauseStatus: PlayPauseStatus)
    fun checkUserCanPlayback(allowed: (isPlaybackEnable: Boolean) -> Unit)
}

/*
 * Forwards playback state for a task to PlaybackInteractor, and decides from the stored valid user
 * whether playback is allowed.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.PlaybackInteractor
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import io.realm.Realm

class PlaybackPresenterImpl(private val playbackInteractor: PlaybackInteractor) : PlaybackPresenter {
    private var _taskId: Int = 0

    /**
     * Opens a Realm, reads the user's playbackBlocked setting and closes the Realm before calling
     * back. No user gives false, and a user without settings counts as not blocked.
     */
    override fun checkUserCanPlayback(allowed: (isPlaybackEnable: Boolean) -> Unit) {
        val realm = Realm.getDefaultInstance()
        val user = realm.loadValidUser()
        //Without a valid user playback is not allowed
        val isPlaybackEnable = if (user != null) !(user.userSettings?.playbackBlocked ?: false) else false
        realm.close()
        allowed(isPlaybackEnable)
    }

    override var taskId: Int
        get() = _taskId
        set(taskId) {
            _taskId = taskId
        }

    /**
     * Sends taskId -1 with status INIT to the interactor and calls completed when it finishes; the
     * taskId held here keeps its value.
     */
    override fun invalidate(completed:() -> Unit) {
        playbackInteractor.taskId = -1
        playbackInteractor.playPauseStatus = PlayPauseStatus.INIT
        playbackInteractor.execute { completed() }
    }

    /**
     * A taskId of -1 skips the update; any other value, including the initial 0, is sent along
     * with the new status.
     */
    override fun updateTask(playPauseStatus: PlayPauseStatus) {
        if (taskId != -1) {
            playbackInteractor.taskId = taskId
            playbackInteractor.playPauseStatus = playPauseStatus
            playbackInteractor.execute {}
        }
    }
}

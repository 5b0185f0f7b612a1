/*
 * Drives PlaybackPresenter against Realm: whether the signed-in user may play, and the
 * playPauseStatus it stores on tasks. One presenter is used throughout. taskId must be set before
 * each updateTask, and statuses reads every task row afresh through withRealm.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.PlaybackInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.queryAllTasks
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaybackTest : RecordingTestSupport() {

    private fun canPlay(presenter: PlaybackPresenter): Boolean? {
        var allowed: Boolean? = null
        // The result is read right after the call, so this relies on the callback arriving before
        // checkUserCanPlayback returns; otherwise null comes back.
        presenter.checkUserCanPlayback { allowed = it }
        return allowed
    }

    private fun statuses() = withRealm { realm -> queryAllTasks(realm).associate { it.id to it.playPauseStatus } }

    @Test fun playbackFollowsTheUsersSettingAndMarksThePlayingTask() {
        val presenter = PlaybackPresenterImpl_Factory.newInstance(PlaybackInteractorImpl_Factory.newInstance(runner, dispatcher))
        // No user is signed in yet, so playback is refused.
        assertEquals(false, canPlay(presenter))
        signIn(41)
        assertEquals(true, canPlay(presenter))
        // The user's playbackBlocked setting overrides the sign-in.
        withRealm { realm -> realm.executeTransaction { loadValidUser(it)!!.userSettings!!.playbackBlocked = true } }
        assertEquals(false, canPlay(presenter))

        withRealm { realm -> realm.executeTransaction { it.insertOrUpdate(listOf(Task(id = 1002), Task(id = 1004))) } }
        presenter.taskId = 1002
        presenter.updateTask(PlayPauseStatus.PLAYING)
        settle("1002 playing") { statuses()[1002] == PlayPauseStatus.PLAYING.value }
        presenter.taskId = 1004
        presenter.updateTask(PlayPauseStatus.PAUSED)
        // Pausing 1004 also resets 1002 to INIT, so at most one task keeps a non-INIT status.
        settle("1004 paused") { statuses() == mapOf(1002 to PlayPauseStatus.INIT.value, 1004 to PlayPauseStatus.PAUSED.value) }
        var invalidated = false
        presenter.invalidate { invalidated = true }
        settle("invalidated") { invalidated }
        // invalidate puts every task back to INIT.
        assertEquals(mapOf(1002 to PlayPauseStatus.INIT.value, 1004 to PlayPauseStatus.INIT.value), statuses())
    }
}

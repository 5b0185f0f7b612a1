/*
 * Updates the stored playback status of tasks in one Realm transaction, timed by a performance
 * trace, then notifies the caller on the main thread. The caller sets taskId and playPauseStatus,
 * then calls execute, which stores the callback and queues run on the executor.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.dictate.rules.domain.repository.queryAllTasksUpdatePlaybackStatus
import com.garmevex.dictate.rules.domain.repository.queryAllTasksUpdatePlaybackStatusNotInit
import io.realm.Realm

class PlaybackInteractorImpl(
        interactorExecutor: InteractorRunner,
        mainThread: Dispatcher
) : InteractorImpl<() -> Unit>(interactorExecutor, mainThread), InteractorTask, PlaybackInteractor {
    /**
     * A value of -1 means no task is selected, so run resets every queried task to INIT instead of
     * giving one of them the new status.
     */
    override var taskId: Int = -1
    override var playPauseStatus: PlayPauseStatus? = null

    override fun run() {
        // With no status set, no task is changed, but the callback still runs.
        playPauseStatus?.let { playPauseStatus ->
            val realm = Realm.getDefaultInstance()
            val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
            trace.start()
            realm.executeTransaction {
                if (taskId == -1) {
                    val allTasks = queryAllTasksUpdatePlaybackStatusNotInit(realm)
                    for (task in allTasks) {
                        task.playPauseStatus = PlayPauseStatus.INIT.value
                    }
                } else {
                    val allTasks = queryAllTasksUpdatePlaybackStatus(realm, taskId)
                    // Only the selected task takes the new status, and every other returned task
                    // goes back to INIT. For example, with taskId 7 and tasks 3, 7 and 9 returned,
                    // task 7 gets playPauseStatus.value and tasks 3 and 9 get INIT.
                    for (task in allTasks) {
                        val uuidTask = task.id
                        if (uuidTask == taskId) {
                            task.playPauseStatus = playPauseStatus.value
                        } else {
                            task.playPauseStatus = PlayPauseStatus.INIT.value
                        }
                    }
                }
            }
            trace.stop()
            realm.close()
        }

        // The callback is read again when the post runs on the main thread, so if it has become
        // null by then, nothing is called.
        if (callback != null) {
            mainThread.post2 {
                callback?.invoke()
            }
        }
    }

    override fun execute(callback: () -> Unit) {
        this.callback = callback
        interactorExecutor.execute2(interactor = this)
    }
}

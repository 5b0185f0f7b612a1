/*
 * Looks in the background for invalid tasks among the given uploading or transcoding tasks, using
 * updateInvalidTask. Any invalid tasks it returns are posted to the callback on the main thread.
 * check only stores its arguments, so it has to be called before execute, which sets the callback
 * and schedules run.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.garmevex.dictate.rules.domain.repository.updateInvalidTask
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager

class CheckInvalidUploadInteractorImpl(interactorExecutor: InteractorRunner,
                                       mainThread: Dispatcher,
                                       okHttpClientManager: OkHttpClientManager)
    : InteractorImpl<CheckInvalidUploadInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), InteractorTask, CheckInvalidUploadInteractor {

    private var tasksUploadingTranscoding: List<String> = listOf()

    private var masterFileDir: String = ""

    override fun check(masterFileDir: String, tasksUploadingTranscoding: List<String>) {
        this.masterFileDir = masterFileDir
        this.tasksUploadingTranscoding = tasksUploadingTranscoding
    }

    private fun notifyInvalidTasksFound(invalidTasks: List<String>) {
        mainThread.post2 {
            callback?.invalidTasks(invalidTasks)
        }
    }

    override fun run() {
        //find if some of tasks which are uploading, were invalid.
        val invalidTasks = updateInvalidTask(masterFileDir, tasksUploadingTranscoding)
        // An empty result sends no callback, so callers hear nothing when no task is invalid.
        if (invalidTasks.isNotEmpty()) {
            notifyInvalidTasksFound(invalidTasks)
        }
    }
    override fun execute(callback: CheckInvalidUploadInteractor.Callback) {
        // Each call schedules a new run with the arguments last stored by check.
        configCallback(callback)
        interactorExecutor.execute2(false, this)
    }
}

/*
 * Implements task rejection on the shared interactor base. execute stores the callback and hands
 * this object to the executor, and a helper delivers reject errors on the main thread.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager

class RejectTaskInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: Dispatcher,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<RejectTaskInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager),
        InteractorTask, RejectTaskInteractor {

    /**
     * This is -1 until the caller sets the task to reject.
     */
    override var taskId = -1

    /**
     * The id and error are captured now, while the callback is read only when the post runs.
     */
    private fun notifyTaskRejectError(taskId: Int, errorMessage: ErrorMessage) {
        mainThread.post2 {
            callback?.onTaskRejectError(taskId, errorMessage)
        }
    }

    override fun run() {

    }

    override fun execute(callback: RejectTaskInteractor.Callback) {
        this.configCallback(callback)
        this.interactorExecutor.execute2(interactor = this)
    }
}

/*
 * Flips the stored valid user's confirmUploadEnabled setting on a worker thread and reports the
 * outcome on the main thread. execute stores the callback and schedules run; run performs the flip
 * inside one Realm transaction timed by a Firebase Performance trace, then posts success, while
 * any exception is logged and posted as an error.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import io.realm.Realm

class ToggleConfirmUploadInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: Dispatcher,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<ToggleConfirmUploadInteractor.Callback>(
    interactorExecutor, mainThread, okHttpClientManager
), InteractorTask, ToggleConfirmUploadInteractor {

    private fun notifyError() {
        mainThread.post2 {
            callback?.onNotificationError()
        }
    }

    private fun notifySuccess() {
        mainThread.post2 {
            callback?.onNotificationChanged()
        }
    }

    override fun run() {
        try {
            val realm = Realm.getDefaultInstance()
            val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
            trace.start()
            realm.executeTransaction {
                // With no valid user the transaction changes nothing and success is still posted.
                loadValidUser(it)?.let { user ->
                    user.confirmUploadEnabled = !user.confirmUploadEnabled
                }
            }
            trace.stop()
            realm.close()
            notifySuccess()
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
            notifyError()
        }
    }

    override fun execute(callback: ToggleConfirmUploadInteractor.Callback) {
        this.configCallback(callback)
        // The callback is set before scheduling, so the posts made from run find it.
        interactorExecutor.execute2(interactor = this)
    }
}

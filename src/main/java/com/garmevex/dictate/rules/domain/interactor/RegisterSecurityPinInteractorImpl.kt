/*
 * Writes a security PIN onto the stored user inside a Realm transaction on a worker thread, then
 * tells the callback on the main thread. The caller sets securityPin, then calls execute, which
 * stores the callback and queues run.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import io.realm.Realm

class RegisterSecurityPinInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: Dispatcher,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<RegisterSecurityPinInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager),
        InteractorTask, RegisterSecurityPinInteractor {

    /**
     * The value is written as it is, so null is stored when no PIN was set.
     */
    override var securityPin: String? = null

    /**
     * This returns the result of post2, which run ignores.
     */
    private fun notifySecurityPinUpdated() : Boolean {
        return mainThread.post2 {
            callback?.onSecurityPinUpdated()
        }
    }

    override fun run() {
        try {
            val realm = Realm.getDefaultInstance()
            realm.executeTransaction { r: Realm ->
                val user = r.loadValidUser()
                // If there is no valid user, nothing is written, yet the callback is still
                // notified.
                user?.let {
                    it.securityPin = securityPin
                }
            }
            realm.close()
            notifySecurityPinUpdated()
        } catch (ex: Exception) {
            // On any exception the error only goes to the logger, and the callback is not called.
            LoggerDelegate.emitter?.invoke(ex)
        }
    }

    override fun execute(callback: RegisterSecurityPinInteractor.Callback) {
        this.configCallback(callback)
        this.interactorExecutor.execute2(interactor = this)
    }
}

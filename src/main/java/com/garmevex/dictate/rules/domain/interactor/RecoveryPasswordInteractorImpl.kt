/*
 * Sends a password-recovery request for a stored email and reports the result to a callback on the
 * main thread. The caller must call recoveryUser first to set the email. execute then stores the
 * callback and queues run, which posts the email form to the recovery URL through the shared HTTP
 * client.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.garmevex.dictate.rules.domain.mappable.mapRecoveryPassword
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.URL
import com.garmevex.dictate.rules.domain.request.createEmailRequestBody
import com.garmevex.dictate.rules.domain.request.post

class RecoveryPasswordInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: Dispatcher,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<RecoveryPasswordInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager),
        InteractorTask, RecoveryPasswordInteractor {

    /**
     * This stays unset until recoveryUser is called. Because run reads it whenever a client
     * manager exists, running first throws UninitializedPropertyAccessException.
     */
    private lateinit var email: String

    /**
     * Both notify helpers hand the call to the main thread, and a callback that has been cleared
     * before the post runs is skipped.
     */
    private fun notifyError(errorMessage: ErrorMessage) {
        mainThread.post2 {
            callback?.onError(errorMessage)
        }
    }

    private fun notifySuccess(message: String?) {
        mainThread.post2 {
            callback?.onSuccess(message)
        }
    }

    override fun recoveryUser(email: String) {
        this.email = email
    }

    override fun run() {
        // Without a client manager, no request is sent and the callback is never called.
        okHttpClientManager?.let {
            val client = it.instance
            val formBody = createEmailRequestBody(email)
            // Exactly one of success or error reports the outcome to the caller.
            client.post(
                    url = URL.value(URL.RECOVERY_ACCOUNT),
                    requestBody = formBody,
                    success = { _, bufferedSource ->
                        val message = mapRecoveryPassword(bufferedSource)
                        notifySuccess(message)
                    },
                    error = {
                        notifyError(it)
                    })
        }
    }

    override fun execute(callback: RecoveryPasswordInteractor.Callback) {
        this.configCallback(callback)
        this.interactorExecutor.execute2(interactor = this)
    }
}

/*
 * Toggles whether a task attachment is included by sending a request on a worker thread, then
 * reports the result on the main thread. execute(callback) only registers the callback.
 * toggleInclude(attachment) stores the attachment and queues this object on the executor, which
 * later calls run. run copies the user token out of Realm, sends the request, and turns a 401 into
 * invalidating all users plus an invalid-token notice. Any other error is returned together with
 * the attachment.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.toggleIncludeTaskAttachment
import io.realm.Realm

class ToggleIncludeTaskAttachmentInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: Dispatcher,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<ToggleIncludeTaskAttachmentInteractor.Callback>(
    interactorExecutor,
    mainThread,
    okHttpClientManager
), InteractorTask, ToggleIncludeTaskAttachmentInteractor {

    /**
     * Written by toggleInclude and read by run on the executor thread; while it is null, run
     * returns without doing anything.
     */
    private var taskAttachment: TaskAttachment? = null

    private fun notifyError(message: ErrorMessage, taskAttachment: TaskAttachment) {
        mainThread.post2 {
            callback?.onToggleIncludeTaskAttachmentError(
                message,
                taskAttachment
            )
        }
    }

    private fun notifyInvalidToken() {
        mainThread.post2 {
            callback?.notifyInvalidToken()
        }
    }

    private fun notifyTaskAttachmentUpdated(taskAttachment: TaskAttachment) {
        mainThread.post2 {
            callback?.onTaskAttachmentUpdated(
                taskAttachment
            )
        }
    }

    override fun run() {
        val mTaskAttachment = taskAttachment ?: return
        val onSuccess = { notifyTaskAttachmentUpdated(mTaskAttachment) }
        val onError = { errorMessage: ErrorMessage ->
            if (errorMessage.code == 401) {
                invalidateAllUsers()
                notifyInvalidToken()
            } else {
                notifyError(errorMessage, mTaskAttachment)
            }
        }
        val realmWorker = Realm.getDefaultInstance()
        // Stays empty when no valid user exists, so the check below reports an invalid token
        // without sending a request.
        var token = ""

        loadValidUser(realmWorker)?.apply {
            token = this.token
        }

        // The token string has already been copied into a local, so closing the Realm instance
        // before the network call is fine.
        realmWorker.close()
        if (token.isEmpty()) {
            notifyInvalidToken()
            return
        }
        // If the manager or its client instance is null, nothing is sent and no callback fires.
        okHttpClientManager?.instance?.also {
            toggleIncludeTaskAttachment(
                okHttpClient = it,
                taskAttachment = mTaskAttachment,
                userToken = token,
                onSuccess,
                error = onError,
            )

        }
    }

    /**
     * This call starts the work, so execute must have registered the callback beforehand or the
     * result is silently dropped by callback?.
     */
    override fun toggleInclude(taskAttachment: TaskAttachment) {
        this.taskAttachment = taskAttachment
        interactorExecutor.execute(interactor = this)
    }

    override fun execute(callback: ToggleIncludeTaskAttachmentInteractor.Callback) {
        configCallback(callback)
    }

}

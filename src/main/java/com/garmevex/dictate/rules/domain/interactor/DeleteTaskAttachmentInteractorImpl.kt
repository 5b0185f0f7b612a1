/*
 * Deletes a task attachment on the server for the currently valid user. `delete` stores the
 * attachment and queues this object. `execute` only stores the callback, so it must be called
 * before `delete` for results to be delivered. `run` reads the token from Realm, sends the request
 * through `deleteTaskAttachment`, and posts each outcome to the main thread.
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
import com.garmevex.dictate.rules.domain.request.deleteTaskAttachment
import io.realm.Realm

class DeleteTaskAttachmentInteractorImpl(interactorExecutor: InteractorRunner, mainThread: Dispatcher,
                                         okHttpClientManager: OkHttpClientManager)
    : InteractorImpl<DeleteTaskAttachmentInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), InteractorTask,
        DeleteTaskAttachmentInteractor {

    private var taskAttachment: TaskAttachment? = null

    private fun notifyError(message: ErrorMessage) {
        mainThread.post {
            callback?.onDeleteTaskAttachmentError(message)
        }
    }

    private fun notifyInvalidToken() {
        mainThread.post {
            callback?.notifyInvalidToken()
        }
    }

    private fun notifyTaskAttachmentDeleted(taskAttachment: TaskAttachment) {
        mainThread.post {
            callback?.onTaskAttachmentDeleted(taskAttachment)
        }
    }

    override fun delete(taskAttachment: TaskAttachment) {
        this.taskAttachment = taskAttachment
        interactorExecutor.execute(interactor = this)
    }

    override fun run() {

        taskAttachment?.let { taskAttachment ->
            val realm = Realm.getDefaultInstance()
            val user = loadValidUser(realm)
            val token = user?.token ?: ""
            // The Realm is closed before the network call, so it is not held open during the
            // request.
            realm.close()

            // A missing user or an empty token stops the run with an invalid-token notice, and no
            // request is sent.
            if (token.isEmpty()) {
                notifyInvalidToken()
                return
            }

            // If there is no client manager or client instance, nothing is sent and no callback
            // fires.
            okHttpClientManager?.instance?.let { client ->
                deleteTaskAttachment(client, taskAttachment, token, { notifyTaskAttachmentDeleted(taskAttachment) },
                        {
                            // A 401 means the token was rejected, so all users are invalidated
                            // locally before the invalid-token notice; any other error is passed
                            // on unchanged.
                            if (it.code == 401) {
                                invalidateAllUsers()
                                notifyInvalidToken()
                            } else {
                                notifyError(it)
                            }
                        })
            }
        }
    }

    /**
     * Only stores the callback; the work starts in `delete`.
     */
    override fun execute(callback: DeleteTaskAttachmentInteractor.Callback) {
        super.configCallback(callback)
    }
}

/*
 * Loads the attachment list for one task on a background runner. loadData() stores the task id and
 * schedules this interactor. run() then reads the user's token from Realm, requests the
 * attachments with it, and routes the result to the callback through mainThread. A 401 error is
 * treated as a lost session rather than a normal error.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import framework.core.async.executor.RunnableInteractor
import async.executor.InteractorRunner
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.getTaskAttachments
import io.realm.Realm

class TaskAttachmentsInteractorImpl(interactorExecutor: InteractorRunner, mainThread: Dispatcher, okHttpClientManager: OkHttpClientManager) :
        InteractorImpl<TaskAttachmentsInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), RunnableInteractor, TaskAttachmentsInteractor {

    /**
     * Stays -1 until loadData() runs; run() always uses the id from the most recent call.
     */
    private var taskId = -1

    override fun execute(callback: TaskAttachmentsInteractor.Callback) {
        configCallback(callback)
    }

    override fun loadData(taskId: Int) {
        // The id is stored before scheduling so that run() on the executor reads the new value.
        this.taskId = taskId
        interactorExecutor.execute(interactor = this@TaskAttachmentsInteractorImpl)
    }

    override fun run() {

        val handleResponse = {taskAttachments: List<TaskAttachment> ->
            notifyTaskAttachmentsLoaded(taskAttachments)
        }

        val handleErrorResponse = {error: ErrorMessage ->
            when(error.code) {
                // A 401 invalidates all stored users and reports an invalid token instead of an
                // error; any other code goes to onError.
                401 -> {
                    invalidateAllUsers()
                    notifyInvalidToken()
                }
                else -> notifyError(error)
            }
        }

        val realm = Realm.getDefaultInstance()
        val token = realm.loadValidUser()?.token ?: ""
        realm.close()

        // An empty token, which includes having no valid user, stops the run before any request is
        // made.
        if (token.isEmpty()) {
            notifyInvalidToken()
            return
        }

        // Without a client manager or instance, no request is sent and no callback fires.
        okHttpClientManager?.instance?.let {
            getTaskAttachments(it, token,
                taskId,
                success = handleResponse,
                error = handleErrorResponse)
        }
    }

    private fun notifyInvalidToken() {
        mainThread.post {
            callback?.notifyInvalidToken()
        }
    }

    private fun notifyError(message: ErrorMessage) {
        mainThread.post {
            callback?.onError(message)
        }
    }

    private fun notifyTaskAttachmentsLoaded(list: List<TaskAttachment>) {
        mainThread.post {
            callback?.onTaskAttachmentsLoaded(list)
        }
    }
}

/*
 * Loads one task's detail from the server for a caller-supplied task id and reports the outcome
 * through TaskDetailInteractor.Callback. buildRequest must be called before execute so that run
 * sees the id. execute stores the callback and hands this object to interactorExecutor, which
 * calls run. run reads the logged user's token from Realm, then calls requestTaskDetail, whose
 * success and error lambdas post callback invocations through mainThread.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskDetail
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.requestTaskDetail
import io.realm.Realm

class TaskDetailInteractorImpl(
        interactorExecutor: InteractorRunner,
        mainThread: Dispatcher,
        okHttpClientManager: OkHttpClientManager,
) : InteractorImpl<TaskDetailInteractor.Callback>(
        interactorExecutor = interactorExecutor,
        mainThread = mainThread,
        okHttpClientManager = okHttpClientManager
),
        InteractorTask, TaskDetailInteractor {

    /**
     * -1 means buildRequest was never called, and run then returns after the token check without
     * contacting the server.
     */
    private var taskId = -1

    private fun notifyError(message: ErrorMessage) = mainThread.post2 { callback?.onError(message) }

    private fun notifyInvalidToken() = mainThread.post2 { callback?.onInvalidToken() }

    private fun notifyTaskDetailLoaded(taskDetail: TaskDetail) = mainThread.post2 { callback?.onTaskDetailLoaded(taskDetail) }

    override fun buildRequest(taskId: Int) {
        this.taskId = taskId
    }

    override fun run() {
        // The token is copied into a String before the Realm is closed, because objects read from
        // a closed Realm instance can no longer be accessed.
        val mainRealm = Realm.getDefaultInstance()
        val loggedUser = mainRealm.loadValidUser()
        val authToken = loggedUser?.token ?: ""
        mainRealm.close()
        // This is checked before taskId, so a missing token still clears users and reports
        // onInvalidToken even when no id was set.
        if (authToken.isEmpty()) {
            invalidateAllUsers()
            notifyInvalidToken()
            return
        }
        if (taskId == -1) return

        okHttpClientManager?.let {
            requestTaskDetail(
                    okHttpClient = it.instance,
                    userToken = authToken,
                    taskId = taskId,
                    success = {
                        notifyTaskDetailLoaded(it)
                    },
                    error = {
                        when (it.httpCode) {
                            400, 401 -> {
                                invalidateAllUsers()
                                notifyInvalidToken()
                            }
                            else -> {
                                notifyError(it)
                            }
                        }
                    }
            )
        }
    }

    override fun execute(callback: TaskDetailInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.execute2(interactor = this)
    }
}

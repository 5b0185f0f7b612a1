/*
 * Sends an edited TaskDetail for one task to the server and reports success or failure through
 * TaskEditorInteractor.Callback. update must come before execute. execute stores the callback and
 * schedules run on interactorExecutor. run reads the token from Realm and calls updateTaskDetail,
 * whose lambdas post onChangesSaved or onError through mainThread.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskDetail
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.updateTaskDetail
import io.realm.Realm

class TaskEditorInteractorImpl(
        interactorExecutor: InteractorRunner,
        mainThread: Dispatcher,
        okHttpClientManager: OkHttpClientManager,
) : InteractorImpl<TaskEditorInteractor.Callback>(
        interactorExecutor = interactorExecutor,
        mainThread = mainThread,
        okHttpClientManager = okHttpClientManager
),
        InteractorTask, TaskEditorInteractor {

    private var taskDetail: TaskDetail? = null
    private var taskId: Int = 0

    fun notifyError(message: ErrorMessage) = mainThread.post2 { callback?.onError(message) }

    fun notifyTaskDetailLoaded() = mainThread.post2 { callback?.onChangesSaved() }

    override fun run() {
        // A null taskDetail, which is the default until update is called, ends the run with no
        // callback.
        val taskDetail = taskDetail ?: return

        val mainRealm = Realm.getDefaultInstance()
        val loggedUser = mainRealm.loadValidUser()
        val authToken = loggedUser?.token ?: ""
        mainRealm.close()

        // An empty token, or a null okHttpClientManager below, ends the run without invoking any
        // callback.
        if (authToken.isEmpty()) return
        if (taskId == -1) return

        okHttpClientManager?.let {
            // Every error, HTTP 401 included, goes to onError, and this interactor does not clear
            // stored users.
            updateTaskDetail(
                    okHttpClient = it.instance,
                    userToken = authToken,
                    taskId = taskId,
                    taskDetail = taskDetail,
                    success = { notifyTaskDetailLoaded() },
                    error = { notifyError(it) }
            )
        }

    }

    override fun update(taskId: Int, taskDetail: TaskDetail?) {
        this.taskId = taskId
        this.taskDetail = taskDetail
    }

    override fun execute(callback: TaskEditorInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.execute2(interactor = this)
    }
}

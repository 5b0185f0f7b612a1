/*
 * Changes a task's priority on a background runner, taking one of three paths based on the fields
 * set beforehand: server first and then the local database, the local database only, or a queued
 * task found by uuid. Callers set priority and either taskId (with updateOnServer) or uuid, then
 * call execute, which stores the callback and hands this object to the executor that calls run.
 * Outcomes return as callback calls posted through the main-thread dispatcher. A value of -1 in
 * priority or taskId means "not set".
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.currentClassAndMethodNames
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.queryTaskOfId
import com.garmevex.dictate.rules.domain.repository.queryTaskOfUuid
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.appendWhisperLog
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.URL
import com.garmevex.dictate.rules.domain.request.bearer
import com.garmevex.dictate.rules.domain.request.createTaskRequestBody
import com.garmevex.dictate.rules.domain.request.post
import com.garmevex.dictate.rules.helper.closeIfNeeded
import io.realm.Realm
import java.util.Date
import okhttp3.OkHttpClient

class UpdateTaskPriorityInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: Dispatcher,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<UpdateTaskPriorityInteractor.Callback>(
    interactorExecutor, mainThread, okHttpClientManager),
    InteractorTask, UpdateTaskPriorityInteractor {

    private var _updateOnServer = false
    private var _uuid = ""
    /**
     * Only ids above -1 take the id path in run, so 0 counts as a real id.
     */
    private var _taskId = -1
    private var _priority = -1

    override var priority: Int
        get() = _priority
        set(p) {
            _priority = p
        }

    override var taskId: Int
        get() = _taskId
        set(id) {
            _taskId = id
        }

    override var updateOnServer: Boolean
        get() = _updateOnServer
        set(value) {
            _updateOnServer = value
        }

    override var uuid: String
        get() = _uuid
        set(value) {
            _uuid = value
        }

    /**
     * The callback is nullable, so an event posted after the callback is cleared is dropped; the
     * result of post is passed back unchanged.
     */
    private fun notifyException(e: Exception): Boolean {
        return mainThread.post {
            callback?.notifyException(e)
        }
    }

    private fun notifyInvalidToken(): Boolean {
        return mainThread.post {
            callback?.onInvalidToken()
        }
    }

    private fun notifyTaskPriorityUpdateError(message: ErrorMessage, taskId: Int): Boolean {
        return mainThread.post {
            callback?.onTaskPriorityUpdateError(message, taskId)
        }
    }

    private fun notifyTaskPriorityUpdated(taskId: Int): Boolean {
        return mainThread.post {
            callback?.onTaskPriorityUpdated(taskId)
        }
    }

    /**
     * Reports only failures. The success notice for the server path comes from the success handler
     * in updateOnServer, after this write.
     */
    private fun updateOnDatabase(taskId: Int, priority: Int) {
        if (taskId == -1 || priority == -1) return
        var openedRealm: Realm? = null
        try {
            val realm = Realm.getDefaultInstance()
            openedRealm = realm
            val trace = FirebasePerformance.getInstance()
                .newTrace(currentClassAndMethodNames)
            trace.start()
            realm.executeTransaction {
                // If no task has this id, the transaction commits with nothing changed and no
                // error is raised.
                queryTaskOfId(realm, taskId)?.apply {
                    this.priority = priority
                }
            }
            trace.stop()
            realm.close()
        } catch (e: Exception) {
            // The exception may occur before or after the instance opens, so closing goes through
            // the nullable reference and closeIfNeeded.
            openedRealm?.closeIfNeeded()
            notifyException(e)
        }
    }

    private fun updateOnServer(c: OkHttpClient, taskId: Int, priority: Int) {
        // The local priority is written only after the server accepts the change, and listeners
        // are told only after that write.
        val success: () -> Unit = {
            updateOnDatabase(taskId, priority)
            notifyTaskPriorityUpdated(taskId)
        }
        val failure: (ErrorMessage) -> Unit = {
            when {
                // A 401 means the token was rejected. All users are invalidated and the callback
                // gets onInvalidToken instead of a per-task error.
                it.code != 401 -> notifyTaskPriorityUpdateError(it, taskId)
                else -> {
                    invalidateAllUsers()
                    notifyInvalidToken()
                }
            }
        }
        try {
            val realm = Realm.getDefaultInstance()
            val user = realm.loadValidUser()
            val token = user?.token ?: ""
            // The Realm instance is closed before the network request, so it is not held open
            // while waiting for the server.
            realm.closeIfNeeded()
            // With no valid user or an empty token, the method returns without notifying the
            // callback at all.
            if (token.isEmpty()) return
            // For taskId 42 the request goes to URL.value(URL.TASKS) + "/42/priority" with a
            // bearer Authorization header.
            post(
                c,
                URL.value(URL.TASKS) + "/${taskId}/priority",
                createTaskRequestBody("priority", priority),
                { _, _ -> success() }, failure, mapOf("Authorization" to token.bearer())
            )
        } catch (e: Exception) {
            notifyException(e)
        }
    }

    /**
     * Updates both the queued entry and the task that share this uuid in one transaction. A
     * WhisperLog is appended only when the queue entry exists.
     */
    private fun updateTaskQueue(uuid: String, priority: Int) {
        var openedRealm: Realm? = null
        try {
            val realm = Realm.getDefaultInstance()
            openedRealm = realm
            val trace = FirebasePerformance.getInstance()
                .newTrace(currentClassAndMethodNames)
            trace.start()
            realm.executeTransaction {
                when {
                    // An empty uuid leaves the transaction without changes, yet
                    // onTaskPriorityUpdated(-1) is still posted afterwards.
                    uuid.isEmpty() -> return@executeTransaction
                    else -> {
                        getTaskQueue(realm, uuid)?.apply {
                            this.priority = priority
                            WhisperLog(
                                this.userId, this.idAtServer, uuid, Date(), "User changed priority"
                            ).also { whisperLog ->
                                realm.appendWhisperLog(whisperLog)
                            }
                        }
                        queryTaskOfUuid(realm, uuid)?.apply {
                            this.priority = priority
                        }
                    }
                }
            }
            trace.stop()
            realm.close()
            // Uses -1 because this path identifies the task by uuid, not by a numeric id.
            notifyTaskPriorityUpdated(-1)
        } catch (e: Exception) {
            openedRealm?.closeIfNeeded()
            notifyException(e)
        }
    }

    override fun run() {
        // Branch order sets precedence: an unset priority stops everything, and when both taskId
        // and uuid are set, taskId wins.
        when {
            _priority == -1 -> return
            // If okHttpClientManager is null, the server path does nothing and sends no callback.
            _taskId > -1 -> if (_updateOnServer) okHttpClientManager?.apply {
                updateOnServer(instance, _taskId, _priority)
            } else updateOnDatabase(_taskId, _priority)
            uuid.isNotEmpty() -> updateTaskQueue(uuid, _priority)
            else -> return
        }
    }

    override fun execute(callback: UpdateTaskPriorityInteractor.Callback) {
        // The callback is configured before the task is queued, so run can already reach it.
        configCallback(callback)
        interactorExecutor.execute(interactor = this)
    }
}

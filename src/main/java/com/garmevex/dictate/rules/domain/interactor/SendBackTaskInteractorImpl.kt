/*
 * Sends a task back with a reason on a background runner, then refreshes the local task list.
 * execute stores the callback and hands this interactor to the runner. Its run loads a detached
 * copy of the stored user, rejects a missing or empty token, and calls sendBackDocument with
 * taskId and reason. On success, syncTasks fetches the task list from the AUTHOR_TASKS URL, marks
 * tasks that are not NEW as uploaded for this user, and passes the list with taskId to
 * updateTasksAndDelete. Results reach the callback only through posts to the main-thread
 * dispatcher. Set reason and taskId before execute, because run reads them when it starts.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.mappable.mapErrorMessage
import com.garmevex.dictate.rules.domain.mappable.mapListTask
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.model.event.TaskStatus
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.updateTasksAndDelete
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.URL
import com.garmevex.dictate.rules.domain.request.bearer
import com.garmevex.dictate.rules.domain.request.buildRequest
import com.garmevex.dictate.rules.domain.request.sendBackDocument

import async.executor.Dispatcher
import async.executor.Interactor
import async.executor.InteractorRunner

import io.realm.Realm

import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class SendBackTaskInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: Dispatcher,
    okHttpClientManager: OkHttpClientManager,
) : InteractorImpl<SendBackTaskInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), Interactor, SendBackTaskInteractor {
    /**
     * Read once at the start of run, so the request and the error callback both get the same
     * value.
     */
    override var reason: String = ""
    /**
     * Used both in the send-back request and in the later updateTasksAndDelete call; if it is
     * never set, 0 is sent.
     */
    override var taskId: Int = 0

    /**
     * Each notify helper posts to the main-thread dispatcher, and nothing happens there if no
     * callback is set at that moment.
     */
    private fun notifyInvalidToken() = mainThread.post {
        callback?.onInvalidToken()
    }

    private fun notifyTaskSendBack() = mainThread.post {
        callback?.onTaskSendBack()
    }

    private fun notifyTaskSendBackError(message: ErrorMessage, reason: String) = mainThread.post {
        callback?.onSendBackError(message, reason)
    }

    /**
     * Returns a detached copy, so the user stays readable after the Realm instance is closed
     * below; returns null when loadValidUser finds no user.
     */
    private fun getCurrentUser(): User? {
        val db = Realm.getDefaultInstance()
        val user = loadValidUser(db)?.let {
            db.copyFromRealm(it)
        }
        db.close()
        return user
    }

    /**
     * Runs after a successful send-back, using the user's bearer token. Most paths end in
     * notifyTaskSendBack, but a null response body, or a missing client manager at the early
     * return, ends without any callback.
     */
    private fun syncTasks(user: User) {
        try {
            val okHttpClientManager = okHttpClientManager ?: return
            val client = okHttpClientManager.instance
            val token = user.token
            val url = URL.value(URL.AUTHOR_TASKS)
            val headers = mapOf("Authorization" to bearer(token))
            try {
                // Executes the call synchronously on the runner's thread through the Firebase
                // Performance wrapper; anything thrown here lands in the catch that wraps this
                // block.
                val response = FirebasePerfOkHttpClient.execute(client.newCall(buildRequest(url, headers).build()))
                val body = response.body
                if (body != null) {
                    val code = response.code
                    if (response.isSuccessful) {
                        val source = body.source()
                        try {
                            val tasks = mapListTask(source)
                            // Only tasks whose status is not NEW get the uploaded flag and this
                            // user's id; NEW tasks stay in the list unchanged.
                            tasks.asSequence()
                                .filter { task ->
                                    task.status != TaskStatus.NEW.value
                                }
                                .forEach {
                                    it.uploadStatus = UploadStatus.UPLOADED.value
                                    it.userId = user.id
                                }
                            // The whole mapped list, NEW tasks included, goes along with the id of
                            // the task that was sent back.
                            updateTasksAndDelete(tasks, this.taskId)
                            notifyTaskSendBack()
                        } catch (e: Exception) {
                            // Checks run in order. A SocketTimeoutException is an
                            // InterruptedIOException and gives 602. UnknownHostException must come
                            // before the broader IOException to give 601. Any other IOException
                            // gives 600, and non-IO exceptions give -1.
                            val errorCode = when (e) {
                                is SocketTimeoutException, is InterruptedIOException -> 602
                                is UnknownHostException -> 601
                                is IOException -> 600
                                else -> -1
                            }
                            // The send-back itself was accepted, so a failed sync still reports success
                            ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}")
                            notifyTaskSendBack()
                        }
                    } else {
                        // isSuccessful is false outside 200–299, so here the error body is read as
                        // UTF-8 text.
                        val source = body.source()
                        try {
                            val text = source.readUtf8()
                            // Only text starting with a brace is treated as JSON; for example, an
                            // HTML error page takes the plain-text branch.
                            if (text.startsWith("{")) {
                                try {
                                    val message = mapErrorMessage(code, text)
                                    // A parsed message with code 0 takes the HTTP status instead;
                                    // for example, a 404 response gives code 404.
                                    if (message != null && message.code == 0) {
                                        message.code = code
                                    }
                                } catch (e: Exception) {
                                    val errorCode = when (e) {
                                        is SocketTimeoutException, is InterruptedIOException -> 602
                                        is UnknownHostException -> 601
                                        is IOException -> 600
                                        else -> -1
                                    }
                                    ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}")
                                }
                            } else {
                                ErrorMessage(code, code, text)
                            }
                        } catch (e: Exception) {
                            val errorCode = when (e) {
                                is SocketTimeoutException, is InterruptedIOException -> 602
                                is UnknownHostException -> 601
                                is IOException -> 600
                                else -> -1
                            }
                            ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}")
                        }
                        // Reached whether or not the error body was parsed, so a rejected sync
                        // still reports the send-back as done.
                        notifyTaskSendBack()
                    }
                    // Closes the body after either branch has read from its source.
                    body.close()
                }
            } catch (e: Exception) {
                val errorCode = when (e) {
                    is SocketTimeoutException, is InterruptedIOException -> 602
                    is UnknownHostException -> 601
                    is IOException -> 600
                    else -> -1
                }
                ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}")
                notifyTaskSendBack()
            }
        } catch (e: Exception) {
            // Catches failures outside the request block, such as in URL lookup or header
            // building, logs them through the optional emitter and still reports the send-back.
            LoggerDelegate.emitter?.invoke(e)
            notifyTaskSendBack()
        }
    }

    override fun run() {
        try {
            val currentUser = getCurrentUser()
            val reason = this.reason
            // A null user or an empty token stops the work before any network call.
            if (currentUser == null || currentUser.token.isEmpty()) {
                notifyInvalidToken()
                return
            }
            // With no client manager, nothing is sent and no callback fires.
            okHttpClientManager?.let {
                sendBackDocument(
                    it.instance,
                    currentUser.token,
                    this.taskId,
                    reason,
                    {
                        // The success path chains into syncTasks; the failure path posts the error
                        // together with the reason captured above.
                        syncTasks(currentUser)
                    },
                    { error ->
                        notifyTaskSendBackError(error, reason)
                    }
                )
            }
        } catch (e: Exception) {
            // Exceptions here are only logged, so the callback is not told about them.
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    /**
     * Sets the callback before the runner can start run, so the notifications posted from run can
     * find it.
     */
    override fun execute(callback: SendBackTaskInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.execute(interactor = this)
    }

}

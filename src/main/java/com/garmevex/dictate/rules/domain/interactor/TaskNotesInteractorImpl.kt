/*
 * Fetches a task's notes from the server on a worker thread, merges them with the locally stored
 * drafts of the same task, and hands the result to the callback on the main thread. A caller
 * registers the callback with execute, then calls loadData, which stores the task id in a field
 * and schedules run on the executor; run uses whatever value that field holds when it starts. run
 * reads the current user's token and id from Realm, sends an authorized GET, and routes every
 * outcome through two local handlers, one for the parsed list and one for an ErrorMessage. Status
 * 401 clears all users and reports an invalid token instead of a plain error.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.garmevex.dictate.rules.domain.mappable.mapErrorMessage
import com.garmevex.dictate.rules.domain.mappable.mapListTaskNotes
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskNote
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadAllTaskNoteDrafts
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.updateAllTaskNotesUploading
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.URL
import com.garmevex.dictate.rules.domain.request.bearer
import com.garmevex.dictate.rules.domain.request.buildRequest
import io.realm.Realm
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class TaskNotesInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: Dispatcher,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<TaskNotesInteractor.Callback>(
    interactorExecutor, mainThread, okHttpClientManager
), InteractorTask, TaskNotesInteractor {

    /**
     * Stays -1 until loadData sets it.
     */
    private var taskId = -1

    private fun notifyError(message: ErrorMessage) {
        mainThread.post2 {
            callback?.onError(message)
        }
    }

    private fun notifyInvalidToken() {
        mainThread.post2 {
            callback?.notifyInvalidToken()
        }
    }

    private fun notifyTaskNotesLoaded(taskNotes: List<TaskNote>) {
        mainThread.post2 {
            callback?.onTaskNotesLoaded(taskNotes)
        }
    }

    /**
     * This is the call that starts work, while execute only stores the callback; every notify uses
     * callback?., so results are dropped if execute was not called first.
     */
    override fun loadData(taskId: Int) {
        this.taskId = taskId
        interactorExecutor.execute2(interactor = this)
    }

    override fun run() {
        // Captured by onSuccess; it is assigned from the loaded user before any request, and a run
        // without a user returns early, so onSuccess never sees -1.
        var userId = -1
        val onSuccess: (List<TaskNote>) -> Unit = { taskNotes ->
            val realm = Realm.getDefaultInstance()
            val taskNotesDraftsRealm = try {
                // Passes a predicate built from the callback's isTaskNoteUploading, which answers
                // false for every id when no callback is set.
                updateAllTaskNotesUploading(
                    realm,
                    userId,
                    taskId,
                    { taskNoteId: Int -> callback?.isTaskNoteUploading(taskNoteId) ?: false }
                )
                val taskNoteDrafts = loadAllTaskNoteDrafts(realm, userId, taskId)
                mutableListOf<TaskNote>().apply {
                    // copyFromRealm detaches the drafts, so the TaskNote list built here stays
                    // readable after the finally block closes the realm.
                    realm.copyFromRealm(taskNoteDrafts).forEach { taskNoteDraft ->
                        add(TaskNote(taskNoteDraft))
                    }
                }
            } finally {
                realm.close()
            }
            val tasks = mutableListOf<TaskNote>().apply {
                addAll(taskNotesDraftsRealm)
                // Drafts are added first, then the list is re-sorted by createdAt; sortedBy is
                // stable, so a draft and a server note with equal createdAt keep the draft first.
                addAll(taskNotes)
            }
            notifyTaskNotesLoaded(tasks.sortedBy { it.createdAt })
        }
        // Status 401 means the token was rejected, so stored users are invalidated and the
        // callback gets notifyInvalidToken, never onError.
        val onError: (ErrorMessage) -> Unit = { errorMessage ->
            if (errorMessage.code == 401) {
                invalidateAllUsers()
                notifyInvalidToken()
            } else {
                notifyError(errorMessage)
            }
        }
        val realm = Realm.getDefaultInstance()
        val user = loadValidUser(realm)
        // No valid user gives an empty token, which ends run with an invalid-token notification
        // before any network call.
        val token = user?.token ?: ""
        userId = user?.id ?: -1
        realm.close()
        if (token.isEmpty()) {
            notifyInvalidToken()
            return
        }
        // If the client manager or its client is null, run ends without any callback.
        okHttpClientManager?.instance?.let {
            // The TASK_NOTES template gets taskId substituted through String.format.
            val url = String.format(URL.value(URL.TASK_NOTES), taskId)
            val headers = mapOf(
                "Authorization" to bearer(token)
            )
            val request = buildRequest(url, headers).build()
            try {
                // Synchronous call through the Firebase Performance wrapper, so it blocks this
                // worker thread; a failure to connect lands in the outer catch.
                val response = FirebasePerfOkHttpClient.execute(it.newCall(request))
                // A response without a body reports nothing to the callback.
                response.body?.let {
                    if (response.isSuccessful) {
                        val code = response.code
                        it.source().run {
                            try {
                                // mapListTaskNotes reads the body stream directly; a read or parse
                                // failure goes to the catch below instead of onSuccess.
                                val taskNotes = mapListTaskNotes(this)
                                onSuccess.invoke(taskNotes)
                            } catch (e: Exception) {
                                // Branch order matters: SocketTimeoutException is an
                                // InterruptedIOException and UnknownHostException is an
                                // IOException, so both are tested before the generic IOException
                                // case; an unknown host yields ErrorMessage(601, 601, "Error code:
                                // 601, Message: ...") rather than 600. Any non-IO exception maps
                                // to -1.
                                onError.invoke(when (e) {
                                    is SocketTimeoutException, is InterruptedIOException -> ErrorMessage(602,602,
                                        "Error code: 602, Message: ${e.message ?: ""}")
                                    is UnknownHostException -> ErrorMessage(601,601,
                                        "Error code: 601, Message: ${e.message ?: ""}")
                                    is IOException -> ErrorMessage(600,600,
                                        "Error code: 600, Message: ${e.message ?: ""}")
                                    else -> ErrorMessage(-1,-1,
                                        "Error code: -1, Message: ${e.message ?: ""}")
                                })
                            }
                        }
                    } else {
                        val code = response.code
                        var responseString = ""
                        it.source().run {
                            try {
                                responseString = readUtf8()
                                // A body starting with "{" is treated as a JSON error payload;
                                // anything else, such as a 404 with plain text, becomes
                                // ErrorMessage(404, 404, thatText).
                                if (responseString.startsWith("{")) {
                                    try {
                                        mapErrorMessage(code, responseString)?.let { error ->
                                            if (error.code == 0) {
                                                error.code = code
                                            }
                                            onError.invoke(error)
                                        }
                                    } catch (e: Exception) {
                                        onError.invoke(when (e) {
                                            is SocketTimeoutException, is InterruptedIOException -> ErrorMessage(602,602,
                                                "Error code: 602, Message: ${e.message ?: ""}")
                                            is UnknownHostException -> ErrorMessage(601,601,
                                                "Error code: 601, Message: ${e.message ?: ""}")
                                            is IOException -> ErrorMessage(600,600,
                                                "Error code: 600, Message: ${e.message ?: ""}")
                                            else -> ErrorMessage(-1,-1,
                                                "Error code: -1, Message: ${e.message ?: ""}")
                                        })
                                    }
                                } else {
                                    onError.invoke(ErrorMessage(code, code, responseString))
                                }
                            } catch (e: Exception) {
                                onError.invoke(when (e) {
                                    is SocketTimeoutException, is InterruptedIOException -> ErrorMessage(602,602,
                                        "Error code: 602, Message: ${e.message ?: ""}")
                                    is UnknownHostException -> ErrorMessage(601,601,
                                        "Error code: 601, Message: ${e.message ?: ""}")
                                    is IOException -> ErrorMessage(600,600,
                                        "Error code: 600, Message: ${e.message ?: ""}")
                                    else -> ErrorMessage(-1,-1,
                                        "Error code: -1, Message: ${e.message ?: ""}")
                                })
                            }
                        }
                    }
                    // Closes the body once either branch has consumed it.
                    it.close()
                }
            } catch (e: Exception) {
                // Same mapping for failures of the call itself; a timeout, for example, gives code
                // 602.
                onError.invoke(when (e) {
                    is SocketTimeoutException, is InterruptedIOException -> ErrorMessage(602,602,
                        "Error code: 602, Message: ${e.message ?: ""}")
                    is UnknownHostException -> ErrorMessage(601,601,
                        "Error code: 601, Message: ${e.message ?: ""}")
                    is IOException -> ErrorMessage(600,600,
                        "Error code: 600, Message: ${e.message ?: ""}")
                    else -> ErrorMessage(-1,-1,
                        "Error code: -1, Message: ${e.message ?: ""}")
                })
            }
        }
    }

    /**
     * Only stores the callback; loadData is what schedules run.
     */
    override fun execute(callback: TaskNotesInteractor.Callback) {
        this.configCallback(callback)
    }
}

/*
 * Fetches one page of task history from the server, filtered by an optional date range and search
 * text, and reports it through TaskHistoryInteractor.Callback. execute only stores the callback,
 * while loadData stores the query and schedules run on interactorExecutor, so execute has to come
 * first for results to reach a listener. run reads the user token from Realm, builds the URL and a
 * bearer header, and makes a blocking OkHttp call wrapped by FirebasePerfOkHttpClient. It then
 * sends the body either to mapListTaskHistory or to error parsing. Results and errors are
 * delivered by posting to mainThread, and an error code of 401 also clears stored users.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.garmevex.dictate.rules.domain.mappable.TaskHistoryResult
import com.garmevex.dictate.rules.domain.mappable.mapErrorMessage
import com.garmevex.dictate.rules.domain.mappable.mapListTaskHistory
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.bearer
import com.garmevex.dictate.rules.domain.request.buildRequest
import com.garmevex.dictate.rules.domain.request.getTaskHistoryUrlString
import io.realm.Realm
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.threeten.bp.LocalDate

class TaskHistoryInteractorImpl(
        interactorExecutor: InteractorRunner,
        mainThread: Dispatcher,
        okHttpClientManager: OkHttpClientManager
) : InteractorImpl<TaskHistoryInteractor.Callback>(
        interactorExecutor = interactorExecutor,
        mainThread = mainThread,
        okHttpClientManager = okHttpClientManager
),
        InteractorTask, TaskHistoryInteractor {

    /**
     * run reads these fields when it executes, not at the moment loadData wrote them.
     */
    private var page: Int = 0
    private var dateRange: ClosedRange<LocalDate>? = null
    private var searchQuery: String = ""

    private fun notifyError(message: ErrorMessage) = mainThread.post2 { callback?.onError(message) }

    private fun notifyInvalidToken() = mainThread.post2 { callback?.notifyInvalidToken() }

    private fun notifyTasksLoaded(task: TaskHistoryResult?) = mainThread.post2 { callback?.onTasksLoaded(task) }

    override fun loadData(page: Int, dateRange: ClosedRange<LocalDate>?, searchQuery: String) {
        this.page = page
        this.dateRange = dateRange
        this.searchQuery = searchQuery
        interactorExecutor.execute2(interactor = this)
    }

    override fun run() {
        val onSuccess: (TaskHistoryResult?) -> Unit = { notifyTasksLoaded(it) }

        // Only errorMessage.code is checked, not httpCode. For example, an HTTP 401 whose JSON
        // body carries code 403 goes to onError, while a code of 401 from any path clears all
        // users and reports notifyInvalidToken.
        val onError: (ErrorMessage) -> Unit = { errorMessage ->
            when (errorMessage.code) {
                401 -> {
                    invalidateAllUsers()
                    notifyInvalidToken()
                }
                else -> {
                    notifyError(errorMessage)
                }
            }
        }

        val mainRealm = Realm.getDefaultInstance()
        val loggedUser = mainRealm.loadValidUser()
        val authToken = loggedUser?.token ?: ""
        mainRealm.close()

        // An empty token reports notifyInvalidToken without calling invalidateAllUsers.
        if (authToken.isEmpty()) {
            notifyInvalidToken()
            return
        }

        // Page 0 gives offset 0, and page 2 gives offset 20.
        val offset = page * TASK_HISTORY_LIMIT

        // Without a client the run ends with no callback.
        val client = okHttpClientManager?.instance ?: return
        val url = getTaskHistoryUrlString(dateRange, TASK_HISTORY_LIMIT, offset, searchQuery = searchQuery)
        val headers = mapOf("Authorization" to bearer(authToken))

        try {
            val request = buildRequest(url, headers)
            // The synchronous execute blocks the calling thread. Failures to connect or read
            // surface as exceptions, which the outer handler catches.
            val response = FirebasePerfOkHttpClient.execute(client.newCall(request.build()))
            // A null body skips all processing and makes no callback.
            response.body?.let {
                val code = response.code
                if (response.isSuccessful) {
                    val source = it.source()
                    try {
                        // Exceptions thrown while mapping a successful body are turned into local
                        // codes in the same way as transport failures.
                        onSuccess(mapListTaskHistory(source))
                    } catch (ex: Exception) {
                        // Local error codes for network failures
                        val errorCode = when (ex) {
                            is SocketTimeoutException, is InterruptedIOException -> 602
                            is UnknownHostException -> 601
                            is IOException -> 600
                            else -> -1
                        }
                        val message = ex.message ?: ""
                        onError(
                                ErrorMessage(
                                        code = errorCode,
                                        httpCode = errorCode,
                                        message = "Error code: $errorCode, Message: $message"
                                )
                        )
                    }
                } else {
                    val source = it.source()
                    try {
                        // The whole error body is read as UTF-8 and checked. A leading '{' is
                        // treated as JSON, and anything else becomes the message verbatim, with
                        // the HTTP status as both codes.
                        val errorBody = source.readUtf8()
                        if (errorBody.startsWith("{")) {
                            try {
                                // A null result from mapErrorMessage produces no callback. A
                                // parsed code of 0 is replaced by the HTTP status, so a 401 with
                                // code 0 becomes 401 and triggers token invalidation.
                                mapErrorMessage(code, errorBody)?.let { localMsg ->
                                    if (localMsg.code == 0) localMsg.code = code
                                    onError(localMsg)
                                }
                            } catch (ex: Exception) {
                                val errorCode = when (ex) {
                                    is SocketTimeoutException, is InterruptedIOException -> 602
                                    is UnknownHostException -> 601
                                    is IOException -> 600
                                    else -> -1
                                }
                                val message = ex.message ?: ""
                                onError(
                                        ErrorMessage(
                                                code = errorCode,
                                                httpCode = errorCode,
                                                message = "Error code: $errorCode, Message: $message"
                                        )
                                )
                            }
                        } else {
                            onError(
                                    ErrorMessage(
                                            code = code,
                                            httpCode = code,
                                            message = errorBody
                                    )
                            )
                        }
                    } catch (ex: Exception) {
                        // Catches failures while reading the error body itself.
                        val errorCode = when (ex) {
                            is SocketTimeoutException, is InterruptedIOException -> 602
                            is UnknownHostException -> 601
                            is IOException -> 600
                            else -> -1
                        }
                        val message = ex.message ?: ""
                        onError(
                                ErrorMessage(
                                        code = errorCode,
                                        httpCode = errorCode,
                                        message = "Error code: $errorCode, Message: $message"
                                )
                        )
                    }
                }
                // The body is closed after either branch, because each branch catches its own
                // exceptions.
                it.close()
            }
        } catch (ex: Exception) {
            // Order matters here. SocketTimeoutException is an InterruptedIOException, and both,
            // like UnknownHostException, are IOExceptions. The generic IOException case must
            // therefore come last, or timeouts would map to 600 instead of 602.
            val errorCode = when (ex) {
                is SocketTimeoutException, is InterruptedIOException -> 602
                is UnknownHostException -> 601
                is IOException -> 600
                else -> -1
            }
            val message = ex.message ?: ""
            onError(
                    ErrorMessage(
                            code = errorCode,
                            httpCode = errorCode,
                            message = "Error code: $errorCode, Message: $message"
                    )
            )
        }
    }

    /**
     * Only registers the callback; nothing runs until loadData is called.
     */
    override fun execute(callback: TaskHistoryInteractor.Callback) {
        configCallback(callback)
    }
}

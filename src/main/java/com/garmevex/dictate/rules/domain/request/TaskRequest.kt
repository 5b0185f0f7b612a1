/*
 * Issues the app's task-related HTTP calls and reports outcomes through success and error
 * callbacks rather than return values. The calls cover listing tasks, paging task history, reading
 * notes and detail fields, changing priority or approval state, and posting comments. The GET
 * functions run the call synchronously through FirebasePerfOkHttpClient.execute. They then either
 * hand the body's source to a mapping function or turn a failed response into an ErrorMessage.
 * Write calls go through the shared post and put helpers, with bodies built by the small JSON
 * builders here. Only addTaskComment retries, and sendBackDocument chains a comment post before
 * its state change.
 */
package com.garmevex.dictate.rules.domain.request

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.garmevex.dictate.rules.domain.mappable.mapErrorMessage
import com.garmevex.dictate.rules.domain.mappable.mapListTask
import com.garmevex.dictate.rules.domain.mappable.mapListTaskHistory
import com.garmevex.dictate.rules.domain.mappable.mapListTaskNotes
import com.garmevex.dictate.rules.domain.mappable.mapTaskDetail
import com.garmevex.dictate.rules.domain.mappable.mapTaskDetailToString
import com.garmevex.dictate.rules.domain.mappable.mapTaskNote
import com.garmevex.dictate.rules.domain.mappable.TaskHistoryResult
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.TaskDetail
import com.garmevex.dictate.rules.domain.model.TaskNote
import com.garmevex.dictate.rules.domain.request.helper.UpdateTaskType
import com.garmevex.dictate.rules.helper.JSON
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.ranges.ClosedRange
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.threeten.bp.LocalDate

/**
 * Compared with a counter that starts at 0 and is tested before it is incremented, so up to six
 * retries follow the first attempt, seven requests in all.
 */
private const val ADD_TASK_RETRY_LIMIT = 5

// Error codes: 602 timeout, 601 unknown host, 600 other I/O failure, -1 anything else.
internal fun getAuthorTasks(
    okHttpClient: OkHttpClient,
    userToken: String,
    success: (List<Task>) -> Unit,
    error: (ErrorMessage) -> Unit
) {
    // execute blocks the calling thread until the response arrives, and both callbacks run on that
    // same thread before this function returns.
    val url = URL.value(URL.AUTHOR_TASKS)
    val headers = mapOf("Authorization" to bearer(userToken))
    try {
        // buildRequest receives the URL and the bearer header; any exception from building or
        // executing the call lands in the outer catch below.
        val response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(buildRequest(url, headers).build()))
        val body = response.body
        // A response without a body invokes neither callback.
        if (body != null) {
            if (response.isSuccessful) {
                val bodySource = body.source()
                try {
                    // mapListTask reads the stream directly; a parse failure, and also any
                    // exception thrown by the caller's success callback, is caught just below and
                    // reported through error.
                    success(mapListTask(bodySource))
                } catch (e: Exception) {
                    // The order of tests matters: SocketTimeoutException extends
                    // InterruptedIOException, and both it and UnknownHostException are
                    // IOExceptions, so testing IOException first would turn every I/O failure into
                    // 600. A read timeout gives 602, while a NullPointerException gives -1.
                    val errorCode = if (e is SocketTimeoutException || e is InterruptedIOException)
                        602
                    else if (e is UnknownHostException)
                        601
                    else if (e is IOException)
                        600
                    else
                        -1
                    error(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
                }
            } else {
                val code = response.code
                val bodySource = body.source()
                try {
                    // The whole error body is read as UTF-8 so it can be inspected and, when it is
                    // not JSON, passed on verbatim.
                    val bodyString = bodySource.readUtf8()
                    // Only a body whose first character is '{' is treated as a JSON error object;
                    // leading whitespace or a JSON array takes the plain-text branch.
                    if (bodyString.startsWith("{")) {
                        try {
                            val errorMessage = mapErrorMessage(code, bodyString)
                            // When mapErrorMessage returns null, no callback runs for this
                            // response.
                            if (errorMessage != null) {
                                // A parsed code of 0 is replaced by the HTTP status; for example,
                                // a 403 response whose JSON yields code 0 is reported with code
                                // 403.
                                if (errorMessage.code == 0) {
                                    errorMessage.code = code
                                }
                                error(errorMessage)
                            }
                        } catch (e: Exception) {
                            val errorCode = if (e is SocketTimeoutException || e is InterruptedIOException)
                                602
                            else if (e is UnknownHostException)
                                601
                            else if (e is IOException)
                                600
                            else
                                -1
                            error(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
                        }
                    } else {
                        // Non-JSON error bodies, including an empty one, become the message, with
                        // the HTTP status as both codes.
                        error(ErrorMessage(code, code, bodyString))
                    }
                } catch (e: Exception) {
                    val errorCode = if (e is SocketTimeoutException || e is InterruptedIOException)
                        602
                    else if (e is UnknownHostException)
                        601
                    else if (e is IOException)
                        600
                    else
                        -1
                    error(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
                }
            }
            // The inner catches cover mapping and reading failures, so those cases still reach
            // this close.
            body.close()
        }
    } catch (e: Exception) {
        // Failures before any body is available, such as DNS, connect or timeout errors from
        // execute, are classified with the same code table.
        val errorCode = if (e is SocketTimeoutException || e is InterruptedIOException)
            602
        else if (e is UnknownHostException)
            601
        else if (e is IOException)
            600
        else
            -1
        error(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
    }
}

// region filter

internal fun getTaskHistory(
    okHttpClient: OkHttpClient,
    userToken: String,
    dateRange: ClosedRange<LocalDate>?,
    limit: Int,
    offset: Int,
    searchQuery: String,
    success: (TaskHistoryResult) -> Unit,
    error: (ErrorMessage) -> Unit
) {
    // The request and response flow is the same as in getAuthorTasks, sent to the URL built from
    // the filter arguments.
    val urlString = getTaskHistoryUrlString(dateRange, limit, offset, searchQuery)
    val headers = mapOf("Authorization" to bearer(userToken))
    try {
        val response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(buildRequest(urlString, headers).build()))
        val body = response.body
        if (body != null) {
            if (response.isSuccessful) {
                val bodySource = body.source()
                try {
                    // A null result from mapListTaskHistory makes !! throw NullPointerException,
                    // which is not an IOException and so reaches error with code -1.
                    success(mapListTaskHistory(bodySource)!!)
                } catch (e: Exception) {
                    val errorCode = if (e is SocketTimeoutException || e is InterruptedIOException)
                        602
                    else if (e is UnknownHostException)
                        601
                    else if (e is IOException)
                        600
                    else
                        -1
                    error(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
                }
            } else {
                val code = response.code
                val bodySource = body.source()
                try {
                    val bodyString = bodySource.readUtf8()
                    if (bodyString.startsWith("{")) {
                        try {
                            val errorMessage = mapErrorMessage(code, bodyString)
                            if (errorMessage != null) {
                                if (errorMessage.code == 0) {
                                    // As in getAuthorTasks, a parsed code of 0 takes the HTTP
                                    // status.
                                    errorMessage.code = code
                                }
                                error(errorMessage)
                            }
                        } catch (e: Exception) {
                            val errorCode = if (e is SocketTimeoutException || e is InterruptedIOException)
                                602
                            else if (e is UnknownHostException)
                                601
                            else if (e is IOException)
                                600
                            else
                                -1
                            error(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
                        }
                    } else {
                        error(ErrorMessage(code, code, bodyString))
                    }
                } catch (e: Exception) {
                    val errorCode = if (e is SocketTimeoutException || e is InterruptedIOException)
                        602
                    else if (e is UnknownHostException)
                        601
                    else if (e is IOException)
                        600
                    else
                        -1
                    error(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
                }
            }
            body.close()
        }
    } catch (e: Exception) {
        val errorCode = if (e is SocketTimeoutException || e is InterruptedIOException)
            602
        else if (e is UnknownHostException)
            601
        else if (e is IOException)
            600
        else
            -1
        error(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
    }
}

/**
 * URL.value(URL.TASKS) must parse as an http or https URL; otherwise toHttpUrlOrNull returns null
 * and !! throws to the caller.
 */
internal fun getTaskHistoryUrlString(
    dateRange: ClosedRange<LocalDate>?,
    limit: Int,
    offset: Int,
    searchQuery: String
): String {
    val urlBuilder = URL.value(URL.TASKS).toHttpUrlOrNull()!!.newBuilder()

    // Trimming first means a query of only spaces adds no searchQuery parameter, and "  abc " is
    // sent as "abc".
    val query = searchQuery.trim()
    if (query.isNotBlank()) {
        urlBuilder.addQueryParameter("searchQuery", query)
    }

    urlBuilder.run {
        // limit and offset are always sent, after any searchQuery; OkHttp percent-encodes the
        // values.
        addQueryParameter("limit", limit.toString())
        addQueryParameter("offset", offset.toString())

        if (dateRange != null) {
            // Dates are written year-month-day with no zero padding, so month 3 and day 7 become
            // "-3-7", not "-03-07".
            val dateToString: (LocalDate) -> String = { date ->
                StringBuilder()
                    .append(date.year)
                    .append("-")
                    .append(date.monthValue)
                    .append("-")
                    .append(date.dayOfMonth)
                    .toString()
            }
            // Both ends come from the same closed range, so searchFinish is the inclusive last
            // day; a null range sends neither parameter.
            addQueryParameter(
                name = "searchStart",
                value = dateToString(dateRange.start)
            )
            addQueryParameter(
                name = "searchFinish",
                value = dateToString(dateRange.endInclusive)
            )
        }
    }

    return urlBuilder.build().toString()
}

/**
 * POSTs {"priority": n} to the task's priority path; the response body is ignored and success gets
 * no arguments.
 */
internal fun updateTaskPriority(
    okHttpClient: OkHttpClient,
    userToken: String,
    taskId: Int,
    priority: Int,
    success: () -> Unit,
    error: (ErrorMessage) -> Unit
) {
    post(
        okHttpClient,
        "${URL.value(URL.TASKS)}/$taskId/priority",
        createTaskRequestBody("priority", priority),
        success = { _, _ -> success() },
        error,
        mapOf("Authorization" to bearer(userToken))
    )
}

internal fun updateTask(
    okHttpClient: OkHttpClient,
    userToken: String,
    taskId: Int,
    taskAction: Int,
    updateTaskType: Int,
    success: () -> Unit,
    error: (ErrorMessage) -> Unit
) {
    // Only the APPROVAL type is handled. Any other value throws IllegalStateException on the
    // caller's thread before a request is made, without calling error.
    when (updateTaskType) {
        UpdateTaskType.APPROVAL.value -> {
            // taskAction 1 sends "next"; every other value, including 0 or a negative number,
            // sends "reject".
            val actionTypeName: String = if (taskAction == 1)
                "next"
            else
                "reject"
            // PUTs {"action": name} to the task's own path and discards the response body.
            put(
                okHttpClient,
                "${URL.value(URL.TASKS)}/$taskId",
                createTaskRequestBody("action", actionTypeName),
                success = { _, _ -> success() },
                error,
                mapOf("Authorization" to bearer(userToken))
            )
        }
        else -> throw IllegalStateException("Invalid task update type")
    }
}

internal fun getTasksNotes(
    okHttpClient: OkHttpClient,
    userToken: String,
    taskId: Int,
    success: (List<TaskNote>) -> Unit,
    error: (ErrorMessage) -> Unit
) {
    // String.format inserts taskId into the TASK_NOTES template; the rest of the flow matches
    // getAuthorTasks.
    val url = String.format(URL.value(URL.TASK_NOTES), taskId)
    val headers = mapOf("Authorization" to bearer(userToken))
    try {
        val response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(buildRequest(url, headers).build()))
        val body = response.body
        if (body != null) {
            if (response.isSuccessful) {
                val bodySource = body.source()
                try {
                    success(mapListTaskNotes(bodySource))
                } catch (e: Exception) {
                    val errorCode = if (e is SocketTimeoutException || e is InterruptedIOException)
                        602
                    else if (e is UnknownHostException)
                        601
                    else if (e is IOException)
                        600
                    else
                        -1
                    error(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
                }
            } else {
                val code = response.code
                val bodySource = body.source()
                try {
                    val bodyString = bodySource.readUtf8()
                    if (bodyString.startsWith("{")) {
                        try {
                            val errorMessage = mapErrorMessage(code, bodyString)
                            if (errorMessage != null) {
                                if (errorMessage.code == 0) {
                                    errorMessage.code = code
                                }
                                error(errorMessage)
                            }
                        } catch (e: Exception) {
                            val errorCode = if (e is SocketTimeoutException || e is InterruptedIOException)
                                602
                            else if (e is UnknownHostException)
                                601
                            else if (e is IOException)
                                600
                            else
                                -1
                            error(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
                        }
                    } else {
                        error(ErrorMessage(code, code, bodyString))
                    }
                } catch (e: Exception) {
                    val errorCode = if (e is SocketTimeoutException || e is InterruptedIOException)
                        602
                    else if (e is UnknownHostException)
                        601
                    else if (e is IOException)
                        600
                    else
                        -1
                    error(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
                }
            }
            body.close()
        }
    } catch (e: Exception) {
        val errorCode = if (e is SocketTimeoutException || e is InterruptedIOException)
            602
        else if (e is UnknownHostException)
            601
        else if (e is IOException)
            600
        else
            -1
        error(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
    }
}

internal fun addTaskComment(
    okHttpClient: OkHttpClient,
    userToken: String,
    taskId: Int,
    comment: String,
    date: Date?,
    success: (TaskNote) -> Unit,
    error: (ErrorMessage) -> Unit
) {
    // An empty comment returns at once with neither callback invoked; a comment of only spaces is
    // still sent.
    if (comment.isEmpty())
        return

    var count = 0
    // Declared as a var with a placeholder so the lambda below can pass itself as the error
    // handler of each retry; a Kotlin lambda cannot refer to itself in its own val initializer.
    var errorCallback: ((ErrorMessage) -> Unit) = {}
    // Built once and reused by every attempt, so each retry carries the same text and timestamp;
    // an OkHttp body made from a String can be written more than once.
    val requestBody = createSendBackRequestBody(taskId, comment, date)

    // Retry after 5 seconds on any error except 401
    errorCallback = { msg ->
        if (count <= ADD_TASK_RETRY_LIMIT && msg.code != 401) {
            // Sleeps on whichever thread invokes this callback, holding it for the whole delay.
            // Trace: failures seen at count 0 through 5 each trigger a retry, and the failure seen
            // at count 6 goes to error.
            Thread.sleep(5000)
            count += 1
            // Each retry passes errorCallback again, so the chain continues until a success, a 401
            // or the limit.
            post(
                okHttpClient,
                URL.value(URL.ADD_TASK_COMMENT),
                requestBody,
                success = { _, bodySource -> success(mapTaskNote(bodySource)!!) },
                errorCallback,
                mapOf("Authorization" to bearer(userToken))
            )
        } else {
            // Only the last failure reaches the caller; earlier errors from the chain are not
            // reported.
            error(msg)
        }
    }
    // First attempt; on success the body is mapped to a TaskNote, and !! throws if mapTaskNote
    // returns null.
    post(
        okHttpClient,
        URL.value(URL.ADD_TASK_COMMENT),
        requestBody,
        success = { _, bodySource -> success(mapTaskNote(bodySource)!!) },
        errorCallback,
        mapOf("Authorization" to bearer(userToken))
    )
}

/**
 * A distinct JVM name is needed because the receiver compiles to the first parameter, which gives
 * this the same JVM signature as the top-level addTaskComment above.
 */
@JvmName("addTaskCommentOnClient")
internal fun OkHttpClient.addTaskComment(
    userToken: String,
    taskId: Int,
    comment: String,
    date: Date?,
    success: (TaskNote) -> Unit,
    error: (ErrorMessage) -> Unit
) = addTaskComment(this, userToken, taskId, comment, date, success, error)

/**
 * Builds {"taskId", "text", "created_at"}, with created_at included only when date is non-null.
 */
internal fun createSendBackRequestBody(
    taskId: Int,
    reason: String,
    date: Date?
): RequestBody {
    val objectRJson = JSONObject()
    objectRJson.put("taskId", taskId)
    objectRJson.put("text", reason)

    if (date != null) {
        // Minute precision in UTC with a literal Z, so seconds are dropped; Locale.US keeps the
        // digits ASCII whatever the device locale. A new formatter per call means no
        // SimpleDateFormat instance is shared across threads.
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US)
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        val formattedDate = formatter.format(date)
        objectRJson.put("created_at", formattedDate)
    }

    return objectRJson.toString().toRequestBody(JSON)
}

/**
 * Sends a task back a step: an optional comment is recorded first, then the task's action is set
 * to "previous".
 */
internal fun sendBackDocument(
    okHttpClient: OkHttpClient,
    userToken: String,
    taskId: Int,
    comment: String,
    success: () -> Unit,
    error: (ErrorMessage) -> Unit
) {
    // A local function so both branches share one PUT, which reports to the caller's own success
    // and error.
    fun sendActionType() {
        put(
            okHttpClient,
            "${URL.value(URL.TASKS)}/$taskId",
            createTaskRequestBody("action", "previous"),
            success = { _, _ -> success() },
            error,
            mapOf("Authorization" to bearer(userToken))
        )
    }
    // An empty comment skips the note and goes straight to the PUT. Otherwise the PUT is sent only
    // from the comment POST's success callback, so a failed comment leaves the action unsent and
    // reports that failure. Unlike addTaskComment, there is no retry, and the timestamp is the
    // current time.
    if (comment.isEmpty())
        sendActionType()
    else
        post(
            okHttpClient,
            URL.value(URL.ADD_TASK_COMMENT),
            createSendBackRequestBody(taskId, comment, Date()),
            success = { _, _ -> sendActionType() },
            error,
            mapOf("Authorization" to bearer(userToken))
        )
}
// endregion

// region task detail
internal fun requestTaskDetail(
    okHttpClient: OkHttpClient,
    userToken: String,
    taskId: Int,
    success: (TaskDetail) -> Unit,
    error: (ErrorMessage) -> Unit
) {
    // Reads the task's transcription fields; updateTaskDetail writes to the same formatted URL.
    val url = String.format(URL.value(URL.TASK_TRANSCRIPTION_FIELDS), taskId)
    val headers = mapOf("Authorization" to bearer(userToken))
    try {
        val response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(buildRequest(url, headers).build()))
        // As in the other readers, a response without a body invokes neither callback.
        val body = response.body
        if (body != null) {
            if (response.isSuccessful) {
                val bodySource = body.source()
                try {
                    // A null mapping result calls neither success nor error, so the caller gets no
                    // callback for that response.
                    mapTaskDetail(bodySource)?.let {
                        success(it)
                    }
                } catch (e: Exception) {
                    val errorCode = if (e is SocketTimeoutException || e is InterruptedIOException)
                        602
                    else if (e is UnknownHostException)
                        601
                    else if (e is IOException)
                        600
                    else
                        -1
                    error(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
                }
            } else {
                val code = response.code
                val bodySource = body.source()
                try {
                    val bodyString = bodySource.readUtf8()
                    if (bodyString.startsWith("{")) {
                        try {
                            val errorMessage = mapErrorMessage(code, bodyString)
                            if (errorMessage != null) {
                                if (errorMessage.code == 0) {
                                    errorMessage.code = code
                                }
                                error(errorMessage)
                            }
                        } catch (e: Exception) {
                            val errorCode = if (e is SocketTimeoutException || e is InterruptedIOException)
                                602
                            else if (e is UnknownHostException)
                                601
                            else if (e is IOException)
                                600
                            else
                                -1
                            error(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
                        }
                    } else {
                        error(ErrorMessage(code, code, bodyString))
                    }
                } catch (e: Exception) {
                    val errorCode = if (e is SocketTimeoutException || e is InterruptedIOException)
                        602
                    else if (e is UnknownHostException)
                        601
                    else if (e is IOException)
                        600
                    else
                        -1
                    error(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
                }
            }
            body.close()
        }
    } catch (e: Exception) {
        val errorCode = if (e is SocketTimeoutException || e is InterruptedIOException)
            602
        else if (e is UnknownHostException)
            601
        else if (e is IOException)
            600
        else
            -1
        error(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
    }
}

/**
 * The body is the text mapTaskDetailToString produces, sent with the JSON media type.
 */
internal fun createTaskDetailRequestBody(taskDetail: TaskDetail): RequestBody =
    mapTaskDetailToString(taskDetail).toRequestBody(JSON)

/**
 * Writes a TaskDetail back with PUT to the URL that requestTaskDetail reads from; the response
 * body is not used.
 */
internal fun updateTaskDetail(
    okHttpClient: OkHttpClient,
    userToken: String,
    taskId: Int,
    taskDetail: TaskDetail,
    success: () -> Unit,
    error: (ErrorMessage) -> Unit
) {
    put(
        okHttpClient,
        String.format(URL.value(URL.TASK_TRANSCRIPTION_FIELDS), taskId),
        createTaskDetailRequestBody(taskDetail),
        success = { _, _ ->
            try { success() } catch (e: Exception) {
                // Exceptions thrown by the caller's success callback are caught here and turned
                // into an ErrorMessage with the same code table, so they do not propagate into
                // put.
                val errorCode = if (e is SocketTimeoutException || e is InterruptedIOException)
                    602
                else if (e is UnknownHostException)
                    601
                else if (e is IOException)
                    600
                else
                    -1
                error(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
            }
        },
        error,
        mapOf("Authorization" to bearer(userToken))
    )
}

/**
 * Wraps one key/value pair in a JSON object. value goes through JSONObject.put(String, Object), so
 * an Int is written as a number and a String as a quoted string: ("priority", 3) gives
 * {"priority":3}, and ("action", "next") gives {"action":"next"}.
 */
internal fun createTaskRequestBody(key: String, value: Any): RequestBody {
    val requestObject = JSONObject()
    requestObject.put(key, value)
    val requestStringObject = requestObject.toString()

    return requestStringObject.toRequestBody(JSON)
}
// endregion

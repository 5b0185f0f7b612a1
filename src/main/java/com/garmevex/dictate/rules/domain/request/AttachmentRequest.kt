/*
 * Sends task-attachment requests to the backend: create, delete, list, prepare a download and
 * toggle inclusion, each with a JSON body built by a small helper and the user's bearer token.
 * Create, list and prepare-download each wrap their call in a local request function paired with
 * an error handler. The handler sleeps five seconds and calls request again until a retry counter
 * passes its limit or the server answers 401, then hands the error to the caller. Delete and
 * toggle make one attempt through post or put. Listing runs the call synchronously on the calling
 * thread and maps failures into ErrorMessage codes itself.
 */
package com.garmevex.dictate.rules.domain.request

import com.beust.klaxon.JsonObject
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.garmevex.dictate.rules.domain.mappable.mapDownloadRequestResult
import com.garmevex.dictate.rules.domain.mappable.mapErrorMessage
import com.garmevex.dictate.rules.domain.mappable.mapListTaskAttachments
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.DownloadRequestResult
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.helper.JSON
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * With the <= check in the handler and the counter starting at 0, this allows 21 retries, so up to
 * 22 requests before the caller's error runs; prepareDownloadTaskAttachmentFile shares it.
 */
private const val CREATE_TASK_ATTACHMENT_RETRY_LIMIT = 20

fun createTaskAttachment(
    okHttpClient: OkHttpClient,
    userToken: String,
    taskAttachment: TaskAttachment,
    success: (Int, Boolean) -> Unit,
    error: (ErrorMessage) -> Unit
) {
    var retryCount = 0
    // Starts as a no-op and is replaced further down before the first request; request reads the
    // variable when it runs, so every attempt gets the real retry handler.
    var errorHandler: (ErrorMessage) -> Unit = {}

    // Built once and reused unchanged by every retry.
    val body = createTaskAttachmentBody(taskAttachment)

    fun request() {
        post(
            okHttpClient,
            URL.value(URL.CREATE_TASK_ATTACHMENTS),
            body,
            { _, bufferedSource ->
                val response = parse(bufferedSource) as? JsonObject
                if (response != null) {
                    // A missing id becomes -1 and goes straight to the caller's error with the
                    // default message, bypassing the retry handler; skipUpload counts as false
                    // when absent.
                    val id = response.int("id") ?: -1
                    if (id == -1) error(ErrorMessage.DEFAULT) else success(
                        id,
                        response.boolean("skipUpload") ?: false
                    )
                } else error(ErrorMessage.DEFAULT)
            },
            errorHandler,
            mapOf("Authorization" to bearer(userToken))
        )
    }

    errorHandler = {
        if (retryCount <= CREATE_TASK_ATTACHMENT_RETRY_LIMIT && it.code != 401) {
            // Blocks whichever thread runs the handler for five seconds; a 401 skips this branch
            // and is passed on at once.
            Thread.sleep(5000)
            retryCount++
            request()
        } else error(it)
    }

    request()
}

/**
 * Name, file name, task id, format and include are always sent; lastModified only when non-null
 * and md5 only when non-empty.
 */
fun createTaskAttachmentBody(taskAttachment: TaskAttachment): RequestBody {
    val json = JSONObject()
    json.put("name", taskAttachment.originalFileName)
    json.put("fileName", taskAttachment.fileName)
    json.put("taskId", taskAttachment.taskId)
    json.put("format", taskAttachment.format)
    json.put("include", taskAttachment.include)
    taskAttachment.lastModified?.let {
        // Minute precision in UTC with a literal Z, so a time of 14:05:59 UTC is sent ending in
        // T14:05Z, with the seconds dropped.
        val sdf = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm'Z'",
            Locale.US
        )
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        json.put("lastModified", sdf.format(it))
    }
    if (taskAttachment.fileMd5.isNotEmpty()) {
        json.put("md5", taskAttachment.fileMd5)
    }
    val body = json.toString()
    return body.toRequestBody(JSON)
}

/**
 * Single attempt with no retry; the response body is ignored and any failure goes straight to
 * error.
 */
fun deleteTaskAttachment(
    okHttpClient: OkHttpClient,
    taskAttachment: TaskAttachment,
    userToken: String,
    success: () -> Unit,
    error: (ErrorMessage) -> Unit
) {
    post(
        okHttpClient,
        URL.value(URL.DELETE_TASK_ATTACHMENTS),
        deleteTaskAttachmentRequestBody(taskAttachment),
        { _,_ -> success() },
        error,
        mapOf("Authorization" to bearer(userToken))
    )
}

private fun deleteTaskAttachmentRequestBody(attachment: TaskAttachment): RequestBody {
    val json = JSONObject()
    json.put("taskId", attachment.taskId)
    json.put("attachmentId", attachment.id)
    val body = json.toString()
    return body.toRequestBody(JSON)
}

/**
 * Same <= rule as the create limit: up to 6 retries, so 7 requests in total.
 */
const val GET_TASK_ATTACHMENT_LIMIT = 5
fun getTaskAttachments(okHttpClient: OkHttpClient, userToken: String, taskId: Int, success: (List<TaskAttachment>) -> Unit, error: (ErrorMessage) -> Unit) {
    var retryCount = 0
    var errorHandler: (ErrorMessage) -> Unit = {}

    fun request() {
        val url = String.format(URL.value(URL.TASK_ATTACHMENTS), taskId)
        // Taken at the start of each attempt; the retry handler is assigned before the first call,
        // so this is never the no-op.
        val onError = errorHandler
        val headers = mapOf("Authorization" to bearer(userToken))
        try {
            // Executes synchronously on the calling thread through Firebase Performance's OkHttp
            // wrapper. Exceptions from here, from mapping, or from the success callback itself
            // land in the outer catch and go through the retry handler. If the response has no
            // body, no callback is invoked.
            val response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(buildRequest(url, headers).build()))
            val responseBody = response.body
            if (responseBody != null) {
                if (response.isSuccessful) {
                    val attachments = try {
                        mapListTaskAttachments(responseBody.source(), taskId)
                    } finally {
                        // Closes the body after mapping whether or not mapping throws.
                        responseBody.close()
                    }
                    success(attachments)
                } else {
                    val code = response.code
                    val source = responseBody.source()
                    try {
                        val text = try {
                            source.readUtf8()
                        } finally {
                            responseBody.close()
                        }
                        // JSON error bodies are mapped, anything else is passed on as plain text
                        if (text.startsWith("{")) {
                            // A mapped message with code 0 takes the HTTP status, so the 401 check
                            // in the retry handler can see it; a null mapping passes the raw text
                            // with the status instead.
                            try {
                                val message = mapErrorMessage(code, text)
                                if (message != null) {
                                    if (message.code == 0) {
                                        message.code = code
                                    }
                                    onError(message)
                                } else {
                                    onError(ErrorMessage(code, code, text))
                                }
                            } catch (e: Exception) {
                                // SocketTimeoutException is an InterruptedIOException and
                                // UnknownHostException is an IOException, so branch order decides
                                // the code. A DNS failure gives 601 with text "Error code: 601,
                                // Message: " plus the exception message; a non-IO exception gives
                                // -1.
                                val errorCode = when (e) {
                                    is SocketTimeoutException, is InterruptedIOException -> 602
                                    is UnknownHostException -> 601
                                    is IOException -> 600
                                    else -> -1
                                }
                                onError(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
                            }
                        } else {
                            onError(ErrorMessage(code, code, text))
                        }
                    } catch (e: Exception) {
                        val errorCode = when (e) {
                            is SocketTimeoutException, is InterruptedIOException -> 602
                            is UnknownHostException -> 601
                            is IOException -> 600
                            else -> -1
                        }
                        onError(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
                    }
                }
                responseBody.close()
            }
        } catch (e: Exception) {
            val errorCode = when (e) {
                is SocketTimeoutException, is InterruptedIOException -> 602
                is UnknownHostException -> 601
                is IOException -> 600
                else -> -1
            }
            onError(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
        }
    }

    errorHandler = {
        if (retryCount <= GET_TASK_ATTACHMENT_LIMIT && it.code != 401) {
            Thread.sleep(5000)
            retryCount++
            request()
        } else error(it)
    }

    request()
}

fun prepareDownloadTaskAttachmentFile(
    okHttpClient: OkHttpClient,
    userToken: String,
    taskAttachment: TaskAttachment,
    success: (DownloadRequestResult) -> Unit,
    error: (ErrorMessage) -> Unit,
) {
    var retryCount = 0
    var errorHandler: (ErrorMessage) -> Unit = {}
    // Built once and reused by every retry.
    val body = prepareDownloadTaskAttachmentFileBody(taskAttachment)

    fun request() {
        post(
            okHttpClient,
            URL.value(URL.DOWNLOAD_TASK_ATTACHMENT),
            body,
            { _, bufferedSource ->
                val response = mapDownloadRequestResult(bufferedSource)
                // A null mapping result goes directly to error without retry; otherwise success is
                // invoked inside the condition itself.
                if (response == null || success(response) == null) {
                    error(ErrorMessage.DEFAULT)
                }
            },
            errorHandler,
            mapOf("Authorization" to bearer(userToken))
        )
    }

    // Shares the create limit, so up to 22 requests before the caller's error runs.
    errorHandler = {
        if (retryCount <= CREATE_TASK_ATTACHMENT_RETRY_LIMIT && it.code != 401) {
            // wait 5s then retry
            Thread.sleep(5000)
            retryCount++
            request()
        } else error(it)
    }

    request()
}

/**
 * Sends only the attachment id and task id.
 */
fun prepareDownloadTaskAttachmentFileBody(taskAttachment: TaskAttachment): RequestBody {
    val json = JSONObject()
    json.put("attachmentId", taskAttachment.id)
    json.put("taskId", taskAttachment.taskId)
    val body = json.toString()
    return body.toRequestBody(JSON)
}

/**
 * Single attempt through put rather than post; the response body is ignored.
 */
fun toggleIncludeTaskAttachment(
    okHttpClient: OkHttpClient,
    taskAttachment: TaskAttachment,
    userToken: String,
    success: () -> Unit,
    error: (ErrorMessage) -> Unit
) {
    put(
        okHttpClient,
        URL.value(URL.TOGGLE_INCLUDE_TASK_ATTACHMENTS),
        toggleIncludeTaskAttachmentRequestBody(taskAttachment),
        { _,_ -> success() },
        error,
        mapOf("Authorization" to bearer(userToken))
    )
}

/**
 * Sends the include value as currently held by the attachment.
 */
private fun toggleIncludeTaskAttachmentRequestBody(attachment: TaskAttachment): RequestBody {
    val json = JSONObject()
    json.put("taskId", attachment.taskId)
    json.put("attachmentId", attachment.id)
    json.put("include", attachment.include)
    val body = json.toString()
    return body.toRequestBody(JSON)
}

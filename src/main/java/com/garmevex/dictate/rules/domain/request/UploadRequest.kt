/*
 * Sends task requests to a server and retries on failure. resetTaskIfNeededRequest PUTs a reset
 * action to the old task's URL. createTaskOnServer either fetches fresh credentials for an
 * existing task or POSTs a new task built by createTaskJson, then maps the reply into credential
 * info. Each sender pairs a local request function with a lateinit errorHandler closure. The two
 * call each other, so the handler is assigned before the first call, and the retry counter lives
 * in the enclosing scope. Each retry blocks the current thread for five seconds before sending
 * again.
 */
package com.garmevex.dictate.rules.domain.request

import android.os.Build
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.mappable.mapCredentialInfo
import com.garmevex.dictate.rules.domain.mappable.mapErrorMessage
import com.garmevex.dictate.rules.domain.model.Credential
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.helper.JSON
import com.garmevex.dictate.rules.helper.getDeviceName
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSource
import org.json.JSONObject

fun resetTaskIfNeededRequest(
    okHttpClient: OkHttpClient,
    taskId: Int,
    oldTaskId: Int,
    userToken: String,
    success: () -> Unit,
    error: (ErrorMessage) -> Unit,
    attempt: (ErrorMessage) -> Unit
) {
    // Retry counter captured by errorHandler. It is shared across every nested run call and never
    // reset.
    var count = 0
    val authorization = mapOf<String, String>("Authorization" to bearer(userToken))

    // This is lateinit because run and errorHandler refer to each other. It is assigned before run
    // is first called, so it is never read uninitialised.
    lateinit var errorHandler: (ErrorMessage) -> Unit

    fun run() {
        // The old task id goes in the path and the new id in the body. Any response put treats as
        // success calls success; its code and body are ignored.
        put(okHttpClient, URL.value(URL.TASKS) + "/$oldTaskId", createFinishTaskJson(taskId), { responseCode: Int, _: BufferedSource ->
            success()
        }, errorHandler, authorization)
    }

    // Retries every 5 seconds, at most 60 times, unless the server answers 401
    errorHandler = { errorMessage: ErrorMessage ->
        if (count > 60 || errorMessage.code == 401) {
            error(errorMessage)
        } else {
            attempt(errorMessage)
            // No InterruptedException is caught here, so an interrupted sleep propagates out of
            // the handler rather than reaching error.
            Thread.sleep(5000L)
            count++
            run()
        }
    }

    run()
}

/**
 * Gives success the credential, the file name, the server's task id and whether the existing-task
 * credentials path was used.
 */
fun createTaskOnServer(
    okHttpClient: OkHttpClient,
    userToken: String,
    taskId: Int,
    priority: Int,
    groupId: Int,
    documentTypeId: Int,
    subject: Subject?,
    uuid: String,
    format: String,
    audioDuration: Long,
    audioSize: Long,
    hasValidCredential: Boolean,
    success: (Credential?, String, Int, Boolean) -> Unit,
    error: (ErrorMessage) -> Unit,
    attempt: (ErrorMessage) -> Unit
) {
    var count = 0
    // Becomes true only on the credentials path, so the POST path always reports false.
    var reusingToken = false

    // Called on every attempt, so each retry sends a newly built RequestBody.
    fun buildParameters(): RequestBody {
        return createTaskJson(hasValidCredential, priority, groupId, documentTypeId, subject, uuid, format, audioDuration, audioSize)
    }

    val authorization = mapOf<String, String>("Authorization" to bearer(userToken))

    fun successHandler(responseCode: Int, bufferedSource: BufferedSource) {
        var succeeded = false
        try {
            val credentialInfo = bufferedSource.mapCredentialInfo()
            // If mapCredentialInfo returns null, neither success nor error is called, and no retry
            // happens.
            credentialInfo?.let {
                // On an existing task (taskId ≥ 0), a returned file name is blanked, so success
                // gets "" on that path.
                if (taskId > -1 && it.fileName.isNotEmpty()) it.fileName = ""
                succeeded = true
                success(it.credential, it.fileName, it.taskId, reusingToken)
            }
        } catch (e: Exception) {
            // A failure while mapping is logged and reported through error; one inside success is
            // only logged.
            LoggerDelegate.emitter?.invoke(e)
            if (!succeeded) error(ErrorMessage(-1, -1, "Error code: -1, Message: ${e.message ?: ""}"))
        }
    }

    lateinit var errorHandler: ((ErrorMessage) -> Unit)

    fun request() {
        // An existing task only needs fresh credentials; otherwise a new task is created
        if (taskId > -1) {
            reusingToken = true
            val url = URL.value(URL.CREDENTIALS)
            try {
                // Runs synchronously on the calling thread through the Firebase Performance
                // wrapper, so the call is timed.
                val call = okHttpClient.newCall(buildRequest(url, authorization).build())
                val response = FirebasePerfOkHttpClient.execute(call)
                val responseBody = response.body
                if (responseBody != null) {
                    val statusCode = response.code
                    if (response.isSuccessful) {
                        successHandler(statusCode, responseBody.source())
                    } else {
                        try {
                            // The error body is read in full and closed immediately; the close
                            // after this branch then closes it a second time.
                            val jsonRawValue = try { responseBody.source().readUtf8() } finally { responseBody.close() }
                            // Only bodies starting with "{" are parsed. Any other text becomes the
                            // message, with the HTTP status as both codes.
                            if (jsonRawValue.startsWith("{")) {
                                try {
                                    val errorMessage = mapErrorMessage(statusCode, jsonRawValue)
                                    errorMessage?.let {
                                        // A mapped code of 0 is replaced by the HTTP status. A 401
                                        // reply whose JSON has no code still stops retries.
                                        if (it.code == 0) it.code = statusCode
                                        errorHandler(it)
                                    }
                                } catch (e: Exception) {
                                    // SocketTimeoutException is an InterruptedIOException, and
                                    // both are IOExceptions, so the specific cases must come
                                    // first. A timeout gives 602, an unknown host 601, other I/O
                                    // 600 and anything else -1.
                                    val errorCode: Int = when (e) {
                                        is SocketTimeoutException,
                                        is InterruptedIOException -> 602
                                        is UnknownHostException -> 601
                                        is IOException -> 600
                                        else -> -1
                                    }
                                    errorHandler(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
                                }
                            } else {
                                errorHandler(ErrorMessage(statusCode, statusCode, jsonRawValue))
                            }
                        } catch (e: Exception) {
                            val errorCode: Int = when (e) {
                                is SocketTimeoutException,
                                is InterruptedIOException -> 602
                                is UnknownHostException -> 601
                                is IOException -> 600
                                else -> -1
                            }
                            errorHandler(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
                        }
                    }
                    // Runs after the success handler returns; on failure the body is already closed
                    // once read. A null body triggers no callback.
                    responseBody.close()
                }
            } catch (e: Exception) {
                // Failures from execute itself, such as no DNS (601), are mapped the same way and
                // go into the retry loop.
                val errorCode: Int = when (e) {
                    is SocketTimeoutException,
                    is InterruptedIOException -> 602
                    is UnknownHostException -> 601
                    is IOException -> 600
                    else -> -1
                }
                errorHandler(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
            }
        } else {
            val url = URL.value(URL.TASKS)
            // The POST goes through the shared post helper. successHandler is passed by reference,
            // so both paths map replies identically.
            post(okHttpClient, url, buildParameters(), ::successHandler, errorHandler, authorization)
        }
    }

    // Retries every 5 seconds, at most 60 times, unless the server answers 401
    errorHandler = { errorMessage: ErrorMessage ->
        if (count > 60 || errorMessage.code == 401) {
            error(errorMessage)
        } else {
            attempt(errorMessage)
            // If the sleep is interrupted, the interrupt flag is restored and the last error is
            // reported, which ends retrying.
            try {
                Thread.sleep(5000L)
                count++
                request()
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                error(errorMessage)
            }
        }
    }

    request()
}

/**
 * Finish Task
 */
fun createFinishTaskJson(newTaskId: Int): RequestBody {
    // For newTaskId 7 the body is {"action":"reset","newTaskId":7}.
    val jsonObject = JSONObject().apply {
        put("action", "reset")
        put("newTaskId", newTaskId)
    }
    return jsonObject.toString().toRequestBody(JSON)
}

fun createTaskJson(didHasValidCredential: Boolean, priority: Int, groupId: Int, documentTypeId: Int, subject: Subject?, uuid: String, format: String, audioDuration: Long, audioSize: Long): RequestBody {
    val jsonObject = JSONObject().apply {
        if (didHasValidCredential) {
            // The key is sent only when true; otherwise it is absent rather than false.
            put("skipCredential", true)
        }
        put("priority", priority)
        // Author Group Id/DocumentTypeId
        if (groupId >= 0) {
            put("authorGroupId", groupId)
            // documentTypeId is sent only when groupId is also non-negative. For groupId -1 and
            // documentTypeId 3, neither key is sent.
            if (documentTypeId >= 0) {
                put("documentTypeId", documentTypeId)
            }
        }
        // Subject
        subject?.let {
            // The name is built from name, middle and last, each joined by a space, and blank
            // parts are skipped. For example, "Ann", " ", "Lee" gives "Ann Lee".
            val name = StringBuilder(it.name)
            it.middleName?.let { middleName -> if (middleName.isNotBlank()) name.append(" $middleName") }
            it.lastName?.let { lastName -> if (lastName.isNotBlank()) name.append(" $lastName") }
            put("subjectName", name)
            put("subject_visit_id", it.alternativeId)
            put("vid", it.visitorId)
            put("date_birth", it.birth)

            // order_id is left out entirely when empty. The other subject fields are always put,
            // even if they are blank.
            if (it.orderId.isNotEmpty()) {
                put("order_id", it.orderId)
            }
        }
        // Properties
        val properties = JSONObject().apply {
            put("device", "android")
            put("deviceSDK", Build.VERSION.SDK_INT)
            put("deviceModel", getDeviceName())
            put("appVersionValue", 142)
            put("appVersion", "1.16.2")
            put("fileNameOnDevice", uuid)
            put("audioFormat", format)
        }
        put("properties", properties)
        // Audio Meta
        val audioMeta = JSONObject().apply {
            put("duration", audioDuration)
            put("size", audioSize)
        }
        put("audioMeta", audioMeta)
    }
    // The whole object is serialized once and sent with the JSON media type from the helper.
    return jsonObject.toString().toRequestBody(JSON)
}

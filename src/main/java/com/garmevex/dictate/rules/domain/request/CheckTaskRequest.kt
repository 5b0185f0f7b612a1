/*
 * Asks the server about a set of task ids and hands back the resulting TaskAction. checkTasks
 * builds the JSON body with createTaskIdsJson and posts it with a bearer Authorization header. The
 * inline success handler maps the reply and turns any exception into an ErrorMessage. The caller's
 * error callback is passed to post unchanged.
 */
package com.garmevex.dictate.rules.domain.request

import com.garmevex.dictate.rules.domain.mappable.mapTaskAction
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.event.TaskAction
import com.garmevex.dictate.rules.helper.JSON
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

fun checkTasks(
    okHttpClient: OkHttpClient,
    userToken: String,
    checkTranscoding: Boolean,
    tasksId: Array<Int>,
    success: ((TaskAction) -> Unit),
    error: ((ErrorMessage) -> Unit)
) {
    val requestBody = createTaskIdsJson(checkTranscoding, tasksId)
    post(
        okHttpClient,
        URL.value(URL.CHECK_TASKS),
        requestBody = requestBody,
        success = { _, json ->
            try {
                // The Int status argument is unused, and a null mapping calls neither callback.
                mapTaskAction(json)?.also { taskAction ->
                    success.invoke(taskAction)
                }
            } catch (e: Exception) {
                error.invoke(
                    when (e) {
                        is SocketTimeoutException, is InterruptedIOException -> 602
                        is UnknownHostException -> 601
                        is IOException -> 600
                        else -> -1
                    }.let { errorCode ->
                        ErrorMessage(
                            code = errorCode,
                            httpCode = errorCode,
                            message = "Error code: $errorCode, Message: ${e.message ?: ""}"
                        )
                    }
                )
            }
        },
        error = error,
        headers = mapOf("Authorization" to bearer(userToken))
    )
}

fun createTaskIdsJson(
    checkTranscoding: Boolean,
    tasksId: Array<Int>
): RequestBody {
    val playList = JSONArray()
    val requestBody = JSONObject().apply {
        put("checkTranscoding", checkTranscoding)
        // Ids keep their array order. For checkTranscoding true and ids [3, 7] the body is
        // {"checkTranscoding":true,"tasksOnApp":[3,7]}, and an empty array still sends
        // "tasksOnApp":[].
        tasksId.forEach {
            playList.put(it)
        }
        put("tasksOnApp", playList)
    }.toString()
    return requestBody.toRequestBody(JSON)
}

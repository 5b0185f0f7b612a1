/*
 * Polls the check-tasks endpoint with one task's server id until the reply lists that task as
 * transcoded. The task moves to TRANSCODING before polling. It then either goes through
 * completeUpload with the status the server reported, or becomes TRANSCODING_ERROR when polling
 * gives up. Request errors, response parse failures and replies without this task all add to one
 * shared retryCount. Each parsed reply also forwards the ids the server wants backed up or
 * deleted.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.steps

import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyCheckTranscoding
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyCheckTranscodingError
import com.garmevex.dictate.rules.domain.mappable.mapTaskAction
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.completeUpload
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.updateUploadStatus
import com.garmevex.dictate.rules.domain.request.URL
import com.garmevex.dictate.rules.domain.request.bearer
import com.garmevex.dictate.rules.domain.request.createTaskIdsJson
import com.garmevex.dictate.rules.domain.request.post
import io.realm.Realm
import okhttp3.OkHttpClient
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Polls the server for the transcoding result of the uploaded task. Waits 2.5 seconds before the
 * first check and 5 seconds before every check. When the task is reported as transcoded the upload
 * is completed via [completeUpload]. Gives up after 15 checks without a result or 60 failed
 * requests, marking the upload with a transcoding error.
 */
internal fun RecorderUploadInteractorImpl.checkTranscodedTasks(okHttpClient: OkHttpClient, inMemoryTaskQueue: TaskQueue) {
    // Exceptions during setup, such as a negative id or a Realm failure, are reported here.
    // Exceptions inside the request callbacks are handled in those callbacks.
    try {
        val idAtServer = inMemoryTaskQueue.idAtServer
        if(idAtServer < 0) {
            throw IllegalStateException("TaskId is negative on checkTranscodedTasks, aborting verification")
        }

        val realm = Realm.getDefaultInstance()
        val user = try {
            // The user is copied out of Realm so its token and id outlive the closed instance.
            realm.loadValidUser()?.let { realm.copyFromRealm(it) }
        } finally {
            realm.close()
        }

        if(user == null) {
            return
        }

        // The in-memory queue and the stored record are both set to TRANSCODING, so they agree
        // while polling runs.
        inMemoryTaskQueue.uploadStatus = UploadStatus.TRANSCODING.value

        updateUploadStatus(uuid, UploadStatus.TRANSCODING.value)

        var retryCount = 0

        // Used once either retry limit is reached: it stores TRANSCODING_ERROR on both copies,
        // logs, signals the end of transcoding and sends the logs.
        fun invalidate() {
            inMemoryTaskQueue.uploadStatus = UploadStatus.TRANSCODING_ERROR.value
            updateUploadStatus(uuid, UploadStatus.TRANSCODING_ERROR.value)
            notifyCheckTranscodingError(user.id, idAtServer, retryCount)
            retryCount = 0
            notifyUploadTranscodeFinished(uuid)
            sendAllLogs(okHttpClient)
        }

        fun sendCheckTranscoding() {
            notifyCheckTranscoding(user.id, idAtServer, retryCount)
            // This blocks the calling thread for every check. With the 2500 ms wait before the
            // first call, the first request goes out about 7.5 seconds after this function starts.
            Thread.sleep(5000)
            // The counter is shared by both limits. If errors have already pushed retryCount to 15
            // or more, the next reply without this task ends polling at once, even though errors
            // alone would allow up to 60 attempts.
            retryCount++

            val token = user.token
            val userId = user.id
            // The current uuid is held in a local, so completeUpload and
            // notifyUploadTranscodeFinished in the callback both receive this same value.
            val strongRefUuid = uuid
            val taskIds = arrayOf(idAtServer)

            // onError handles the request's own error callback and is also called for exceptions
            // thrown while handling a response.
            val onError: (ErrorMessage) -> Unit = { errorMessage ->
                if (errorMessage.code == 601 || errorMessage.code == 602) {
                    notifyInternetConnection(false)
                }

                if (retryCount < 60) {
                    sendCheckTranscoding()
                } else {
                    invalidate()
                }
            }

            post(
                okHttpClient = okHttpClient,
                url = URL.value(URL.CHECK_TASKS),
                requestBody = createTaskIdsJson(true, taskIds),
                success = { _, response ->
                    try {
                        // A null result from mapTaskAction is treated like a reply that does not
                        // contain this task.
                        val taskAction = mapTaskAction(response)

                        if (taskAction != null) {
                            // The destructuring is positional: the first component is ignored, and
                            // the rest bind to toDelete, toBackup and transcodedTasks.
                            val (_, toDelete, toBackup, transcodedTasks) = taskAction

                            if(toBackup.isNotEmpty()) {
                                notifyTasksToBackup(toBackup)
                            }

                            if(toDelete.isNotEmpty()) {
                                notifyTasksToDelete(toDelete)
                            }

                            if(transcodedTasks.isNotEmpty()) {
                                // Only the entry whose taskId matches this task's server id ends
                                // polling. Entries for other tasks do not affect it.
                                val transcoding = transcodedTasks.firstOrNull { it.taskId == idAtServer }

                                if (transcoding != null) {
                                    try {
                                        // If completeUpload throws, the exception is reported and
                                        // polling still stops, but notifyUploadTranscodeFinished
                                        // is not called.
                                        completeUpload(strongRefUuid, taskId = idAtServer, taskStatus = transcoding.status, userId = userId)

                                        notifyUploadTranscodeFinished(strongRefUuid)
                                    } catch (exception: Exception) {
                                        notifyException(exception)
                                    }
                                    // Leaving the success lambda here means no further check is
                                    // scheduled.
                                    return@post
                                }
                            }

                            if (retryCount < 15) {
                                sendCheckTranscoding()
                            } else {
                                invalidate()
                            }
                        } else if (retryCount < 15) {
                            sendCheckTranscoding()
                        } else {
                            invalidate()
                        }
                    } catch (exception: Exception) {
                        // Map the failure to the same codes used for request errors
                        val code = when (exception) {
                            is SocketTimeoutException, is InterruptedIOException -> 602
                            is UnknownHostException -> 601
                            is IOException -> 600
                            else -> -1
                        }

                        // SocketTimeoutException is a subclass of InterruptedIOException, and both
                        // must be tested before IOException. For example, an UnknownHostException
                        // while parsing becomes 601, flags the connection as down, and retries
                        // while retryCount is under 60. Exceptions that are not IOExceptions map
                        // to -1.
                        onError(ErrorMessage(code, code, "Error code: $code, Message: ${exception.message ?: ""}"))
                    }
                },
                error = onError,
                headers = mapOf("Authorization" to token.bearer())
            )
        }

        // This initial pause comes on top of the 5000 ms that sendCheckTranscoding waits before
        // each request.
        Thread.sleep(2500)
        sendCheckTranscoding()
    } catch (exception: Exception) {
        notifyException(exception)
    }
}

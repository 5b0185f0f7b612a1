/*
 * Posts a task queue's pending note to the server as a comment on its task, then blanks the stored
 * note. The user is read from the default Realm and copied out before the instance closes, so its
 * id and token are still usable inside the request callbacks. Retries recurse through the nested
 * sendData, which shares one retryCount with invalidate. On success, a separate Realm transaction
 * clears the note on the record matched by the queue's uuid.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.steps

import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyAddNote
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.addTaskComment
import io.realm.Realm
import okhttp3.OkHttpClient
import java.util.Date

/**
 * Sends the note of [inMemoryTaskQueue] to the server as a task comment when it has one.
 * A failed request is retried right away, up to 60 attempts, after which the failure is
 * logged and the logs are sent. On success the stored note is cleared and [completion] is invoked.
 */
internal fun RecorderUploadInteractorImpl.addNoteIfNeeded(
    okHttpClient: OkHttpClient,
    inMemoryTaskQueue: TaskQueue,
    completion: (() -> Unit)? = null
) {
    try {
        // An empty note means nothing is sent, no user lookup happens and completion is not
        // invoked.
        if(inMemoryTaskQueue.note.isEmpty()) {
            return
        }

        val idAtServer = inMemoryTaskQueue.idAtServer
        // A negative server id throws, but the outer catch reports it through notifyException
        // instead of passing it to the caller.
        if(idAtServer < 0) {
            throw IllegalStateException("TaskId is negative on checkTranscodedTasks, aborting verification")
        }

        val realm = Realm.getDefaultInstance()
        val user = try {
            // copyFromRealm detaches the user, so its id and token stay readable after this Realm
            // instance is closed below.
            realm.loadValidUser()?.let { realm.copyFromRealm(it) }
        } finally {
            realm.close()
        }

        // Without a valid user there is no token to authorise the request, so the step ends
        // without calling completion.
        if(user == null) {
            return
        }

        var retryCount = 0

        fun invalidate() {
            notifyAddNote(user.id, idAtServer, retryCount)
            retryCount = 0
            sendAllLogs(okHttpClient)
        }

        fun sendData() {
            notifyAddNote(user.id, idAtServer, retryCount)
            // The count goes up after logging, so the first attempt logs 0. After the 60th failed
            // attempt retryCount is 60 and invalidate runs instead of another try.
            retryCount++

            addTaskComment(
                okHttpClient = okHttpClient,
                userToken = user.token,
                taskId = idAtServer,
                comment = inMemoryTaskQueue.note,
                date = Date(),
                success = { _ ->
                    // The server accepted the note, so the stored copy is cleared
                    try {
                        val realm = Realm.getDefaultInstance()

                        try {
                        realm.executeTransaction {
                            val persistedTask = getTaskQueue(it, inMemoryTaskQueue.uuid)
                            // The safe call skips a task that is no longer stored. A failure in
                            // this transaction is reported, and completion still runs afterwards.
                            persistedTask?.note = ""
                        }
                        } finally {
                            realm.close()
                        }
                    } catch (exception: Exception) {
                        notifyException(exception)
                    }

                    completion?.invoke()
                },
                error = {
                if (it.code == 601 || it.code == 602) {
                    // Codes 601 and 602 flag the connection as down, but the retry below still
                    // happens.
                    notifyInternetConnection(false)
                }

                if(retryCount < 60) {
                    sendData()
                } else {
                    invalidate()
                }
            })
        }

        sendData()
    } catch (exception: Exception) {
        notifyException(exception)
    }
}

/*
 * Decides whether an upload can reuse a stored, unexpired credential or must get a user token and
 * ask the server to create a task, then saves what the server returns. Control runs from
 * loadCredential and the expiry check, through checkUserIsValidGetToken, to a duration estimate
 * for the audio file, and into createTaskOnServer. That call takes three callbacks: success,
 * failure and per-attempt logging. The success callback updates the in-memory TaskQueue and writes
 * credential and task rows in one Realm transaction before calling result(true). result(false)
 * marks the reuse shortcut, and failures before the server call report errors and return without
 * calling result.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.steps

import android.media.MediaMetadataRetriever

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyCreateCredentialAttempt
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyTokenCreated
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyTokenReused
import com.garmevex.dictate.rules.domain.mixer.opusDuration
import com.garmevex.dictate.rules.domain.model.Credential
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.addOrUpdateCredential
import com.garmevex.dictate.rules.domain.repository.loadCredential
import com.garmevex.dictate.rules.domain.repository.notifyErrorUpload
import com.garmevex.dictate.rules.domain.repository.replaceStubTask
import com.garmevex.dictate.rules.domain.repository.updateTaskQueue
import com.garmevex.dictate.rules.domain.repository.updateUploadStatus
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.request.createTaskOnServer

import io.realm.Realm

import java.io.File
import java.util.Calendar
import java.util.TimeZone

import okhttp3.OkHttpClient

import org.threeten.bp.Instant

internal fun RecorderUploadInteractorImpl.createTaskGetCredentials(
    okHttpClient: OkHttpClient,
    uuid: String,
    fileLength: Long,
    file: File,
    inMemoryTaskQueue: TaskQueue,
    result: (Boolean) -> Unit
) {
    // reusedCredentials and token are declared outside the first try so the second block can pass
    // them to the server call.
    var reusedCredentials = false
    var token = ""
    try {
        val credential = loadCredential()
        // The Date taken from this calendar holds the current instant; Date.before compares epoch
        // milliseconds, so the UTC zone does not change the expiry test.
        val currentDateTime = Calendar.getInstance()
        currentDateTime.timeZone = TimeZone.getTimeZone("UTC")
        currentDateTime.timeInMillis = Instant.now().toEpochMilli()
        val calendarTime = currentDateTime.time
        val credentialExpiration = credential?.expiration
        // Reuse needs a non-null expiration that is strictly later than now; a missing credential
        // or expiration forces a new token.
        reusedCredentials =
            credentialExpiration != null && calendarTime.before(credentialExpiration)
        // A live credential alone is not enough. With an empty fileName the server call still
        // runs, and its success callback fills in the file name.
        if (reusedCredentials && inMemoryTaskQueue.fileName.isNotEmpty()) {
            notifyTokenReused(inMemoryTaskQueue)
            result(false)
            return
        } else {
            token = checkUserIsValidGetToken(inMemoryTaskQueue)
            // An empty token is treated as a failed user check: the upload is reported as failed
            // and result is never called.
            if (token.isEmpty()) {
                notifyErrorUpload(uuid)
                notifyTaskCreateError(uuid)
                return
            }
        }
    } catch (error: Exception) {
        notifyException(error)
        notifyErrorUpload(uuid)
        notifyTaskCreateError(uuid)
        return
    }
    try {
        val group = inMemoryTaskQueue.group
        // A missing group or document type is sent as -1.
        var groupId = group?.id ?: -1
        val documentType = inMemoryTaskQueue.documentType
        val documentTypeId = documentType?.id ?: -1
        val fileText = file.extension
        val isOpus = fileText == "opus"
        var fileDuration = -1L
        // For non-opus files the duration comes from MediaMetadataRetriever. A null value makes !!
        // throw, which is logged and leaves fileDuration at -1.
        if (!isOpus) {
            val mediaMetadataRetriever = MediaMetadataRetriever()
            try {
                mediaMetadataRetriever.setDataSource(file.absolutePath)
                val time =
                    mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                fileDuration = time!!.toLong()
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
            } finally {
                // release is guarded on its own, so a failing release is logged and does not abort
                // the upload.
                try {
                    mediaMetadataRetriever.release()
                } catch (e: Exception) {
                    LoggerDelegate.emitter?.invoke(e)
                }
            }
        }
        // Any non-positive duration, including the -1 left by a failed read, falls back to an
        // estimate. Opus files always reach this branch and use opusDuration scaled by 1000.
        if (fileDuration <= 0L) {
            fileDuration = if (isOpus) {
                (opusDuration(file) * 1000).toLong()
            } else {
                // Estimate from raw PCM size after a 44-byte WAV header, 16-bit mono
                val sampleRate =
                    inMemoryTaskQueue.audioSampleRate.let { if (it == 0) 48000 else it }
                // A zero audioSampleRate is treated as 48000 in the line above.
                val channels = 1
                val bitPerSample = 16
                // At the default 48000 Hz, 16-bit mono this is 96000 bytes per second. A
                // 960044-byte file therefore gives (960044 - 44) * 1000 / 96000 = 10000 ms.
                val byteRate: Long = (sampleRate * bitPerSample * channels / 8).toLong()
                (fileLength - 44) * 1000 / byteRate
            }
        }
        // The stored server id is sent only while oldTaskId is -1; otherwise -1 is sent in its
        // place.
        createTaskOnServer(
            okHttpClient,
            token,
            if (oldTaskId == -1) inMemoryTaskQueue.idAtServer else -1,
            inMemoryTaskQueue.priority,
            groupId,
            documentTypeId,
            inMemoryTaskQueue.subject,
            uuid,
            fileText,
            fileDuration,
            fileLength,
            reusedCredentials,
            { newCredentials: Credential?, fileName: String, attemptId: Int, reused: Boolean ->
                if (inMemoryTaskQueue.idAtServer <= -1) {
                    // The server's attemptId is adopted only when the queue has no id (-1 or
                    // below), and each attachment is re-pointed to it.
                    inMemoryTaskQueue.idAtServer = attemptId
                    inMemoryTaskQueue.taskAttachments.forEach { taskAttachment -> taskAttachment.taskId = attemptId }
                }
                inMemoryTaskQueue.uploadStatus = UploadStatus.UPLOADING.value
                if (inMemoryTaskQueue.fileName.isEmpty()) inMemoryTaskQueue.fileName = fileName
                // A Realm instance is opened for this callback and closed after the transaction.
                // The performance trace times only that transaction.
                Realm.getDefaultInstance().also { realm ->
                    val trace =
                        FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames()).apply { start() }
                    realm.executeTransaction {
                        notifyTokenCreated(realm, reused, inMemoryTaskQueue)
                        newCredentials?.let { credential ->
                            addOrUpdateCredential(
                                realm,
                                credential
                            )
                        }
                        updateTaskQueue(realm, attemptId, uuid, fileName)
                        // The stub task is replaced only when the server issued new credentials
                        // rather than reusing them.
                        if (!reused) replaceStubTask(realm, attemptId, uuid)
                    }
                    trace.stop()
                    realm.close()
                    result(true)
                }
            },
            { error: ErrorMessage ->
                Realm.getDefaultInstance().also { realm ->
                    realm.beginTransaction()
                    // The in-memory queue and the stored task are both marked UPLOAD_CREATE_ERROR
                    // in one transaction before the error is classified.
                    inMemoryTaskQueue.uploadStatus = UploadStatus.UPLOAD_CREATE_ERROR.value
                    updateUploadStatus(realm, uuid, UploadStatus.UPLOAD_CREATE_ERROR.value)
                    realm.commitTransaction()
                    realm.close()
                }
                // A 401 code invalidates every stored user and reports an invalid token. Any other
                // code is reported as a credential error, and clear() runs in both cases.
                if (error.code == 401) {
                    invalidateAllUsers()
                    notifyInvalidToken(uuid)
                } else notifyCredentialError(uuid, error)
                clear()
            },
            { error: ErrorMessage ->
                notifyCreateCredentialAttempt(inMemoryTaskQueue, error)
            }
        )
    } catch (exception: Exception) {
        // The error notifications are themselves guarded. If one throws, the second exception is
        // reported and the notifications are tried again in a different order.
        try {
            notifyException(exception)
            notifyTaskCreateError(uuid)
            notifyErrorUpload(uuid)
        } catch (e2: Exception) {
            notifyException(e2)
            notifyErrorUpload(uuid)
            notifyTaskCreateError(uuid)
        }
        return
    }
}

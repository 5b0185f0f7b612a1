/*
 * The upload sends each byte-progress event to the interactor's shared counters and turns them
 * into whole percentages for listeners and Realm. On failure it retries by calling itself after a
 * five-second wait, while the retry count stays within 60. An expired token hands control to
 * credentialTimeOut, and a missing multipart upload ends with uploadError. Each attempt ends in
 * exactly one of uploadDone, uploadError, credentialTimeOut or a further recursive attempt.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.steps

import com.amazonaws.AmazonServiceException
import com.amazonaws.event.ProgressListener
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.AmazonS3Exception
import com.amazonaws.services.s3.model.PutObjectRequest
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyPartUploaded
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.repository.loadCredential
import com.garmevex.dictate.rules.domain.repository.updateUploadProgress
import io.realm.Realm
import java.io.File
import java.net.UnknownHostException

/**
 * Blocks the calling thread during the upload and every retry wait, and each retry adds a stack
 * frame.
 */
fun RecorderUploadInteractorImpl.buildSinglePartUpload(
    s3Client: AmazonS3Client,
    inMemoryTaskQueue: TaskQueue,
    file: File,
    uploadCountRetry: Int,
    uploadDone: () -> Unit, uploadError: () -> Unit, credentialTimeOut: () -> Unit
) {
    if (!checkUserIsValid(inMemoryTaskQueue)) {
        uploadError()
        return
    }
    // Declared outside the try so the catch block can close a Realm that was opened before the
    // failure.
    var openedRealm: Realm? = null
    try {

        val credential = loadCredential()

            ?: throw NullPointerException("Credential is null, aborting build of MultipartUpload.")

        if (credential.bucketName.isEmpty()) {
            throw IllegalArgumentException("Credential is empty, aborting build of MultipartUpload.")
        }

        if (inMemoryTaskQueue.fileName.isEmpty()) {
            throw IllegalArgumentException("fileName is empty, aborting build of MultipartUpload.")
        }

        // The object key is "original/" followed by the task's key with the audio format for
        // fileExtension.
        val request = PutObjectRequest(
            credential.bucketName,
            "original/${inMemoryTaskQueue.keyWithAudioFormat(fileExtension)}",
            file
        )

        var hasSentProgress = false
        val realm = Realm.getDefaultInstance()
        openedRealm = realm
        request.generalProgressListener = ProgressListener { progressEvent ->
            val bytes = progressEvent.bytesTransferred

            // Reports restored connectivity once per attempt, on the first event that carries
            // bytes.
            if (!hasSentProgress && bytes > 0L) {
                hasSentProgress = true
                notifyInternetConnection(true)
            }

            bytesSentInPart += bytes
            totalBytesSentProgress += bytes
            // Example: 2,500,000 of 10,000,000 bytes gives 25. Listeners and Realm are updated
            // only when the whole percentage changes.
            val percentage = ((totalBytesSentProgress.toDouble() / fileLength) * 100).toInt()
            if (percentage != uploadProgress) {
                uploadProgress = percentage
                notifyUpdateProgress(uuid, percentage, 0L)
                updateUploadProgress(realm, uuid, percentage)
            }
        }
        // Blocks until the upload finishes, and the progress listener fires while this call runs.
        s3Client.putObject(request)

        notifyUpdateProgress(uuid, 100, 0L)
        updateUploadProgress(realm, uuid, 100)
        // Reset before notifyPartUploaded, so that call receives 0.
        bytesCountToSend = 0L
        notifyPartUploaded(realm, bytesCountToSend, inMemoryTaskQueue)
        realm.close()
        uploadDone()
    } catch (t: Exception) {
        // Success closes the Realm itself, so this handles only failures after it was opened, and
        // the isClosed check avoids closing it twice.
        openedRealm?.let { if (!it.isClosed) it.close() }
        t.let {
            LoggerDelegate.emitter?.invoke(it)
            // Unknown-host failures, as when offline, go only to the logger and are not reported
            // through notifyException.
            if (it.cause !is UnknownHostException) {
                notifyException(it)
            }
        }

        // the upload no longer exists on NoSuchUpload, so retrying is pointless.
        val abortUpload = t is AmazonS3Exception && t.errorCode == "NoSuchUpload"

        // Each retry passes uploadCountRetry + 1. Once the count exceeds 60, or the upload is
        // gone, uploadError ends the chain.
        val retryCallback = {
            if (uploadCountRetry <= 60 && !abortUpload) {
                // The whole file is sent again, so the progress counters restart from zero.
                if (bytesSentInPart > 0L) {
                    totalBytesSentProgress = 0L
                    bytesSentInPart = 0L
                }

                notifyAttempt(uuid)

                Thread.sleep(5000)
                buildSinglePartUpload(
                    s3Client,
                    inMemoryTaskQueue,
                    file,
                    uploadCountRetry + 1,
                    uploadDone,
                    uploadError,
                    credentialTimeOut
                )
            } else {
                uploadError()
            }
        }

        when (t) {
            is AmazonServiceException -> {
                when (t.errorCode) {
                    // occurs when credential is expired.
                    "ExpiredToken" -> {
                        if (bytesSentInPart > 0L) {
                            totalBytesSentProgress = 0L
                            bytesSentInPart = 0L
                        }

                        // wait, then request fresh credentials.
                        Thread.sleep(5000)
                        credentialTimeOut()
                    }
                    else -> retryCallback()
                }
            }
            else -> retryCallback()
        }
    }
}

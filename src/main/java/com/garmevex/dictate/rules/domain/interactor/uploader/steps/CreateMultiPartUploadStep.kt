/*
 * Starts an S3 multipart upload for a task that has no upload id yet, stores the returned id in
 * memory and in the repository, then calls multipartCreated. A task that already has an uploadId
 * goes straight to multipartCreated. An S3 "ExpiredToken" service error waits five seconds and
 * hands control to credentialTimeOut. Every other exception logs, sends logs and reports an upload
 * error, which may re-run the interactor or fail the task.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.steps

import com.amazonaws.AmazonServiceException
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyBuildMultipartException
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.loadCredential
import com.garmevex.dictate.rules.domain.repository.notifyErrorOrInvalidate
import com.garmevex.dictate.rules.domain.repository.updateUploadId

import java.net.UnknownHostException

fun RecorderUploadInteractorImpl.buildMultiPartUploadIfNeeded(
    s3Client: AmazonS3Client,
    inMemoryTaskQueue: TaskQueue,
    credentialTimeOut: () -> Unit,
    multipartCreated: () -> Unit
) {
    try {
        if (inMemoryTaskQueue.uploadId.isEmpty()) {
            val credential = loadCredential()
            // A missing credential, empty file name or empty bucket is thrown on purpose so it
            // reaches the shared error handling below.
            if (credential == null)
                throw NullPointerException("Credential is null, aborting build of MultipartUpload.")
            else if (inMemoryTaskQueue.fileName.isEmpty() || credential.bucketName.isEmpty())
                throw IllegalArgumentException("Credential is empty, aborting build of MultipartUpload.")
            else {
                // The object key is "original/" followed by the queue's key for fileExtension,
                // placed in the credential's bucket.
                val iniRequest = s3Client.initiateMultipartUpload(
                    InitiateMultipartUploadRequest(
                        credential.bucketName,
                        "original/${
                            inMemoryTaskQueue.keyWithAudioFormat(
                                fileExtension
                            )
                        }"
                    )
                )
                // With uploadId set, later calls for this queue skip initiation and keep using the
                // same multipart upload.
                inMemoryTaskQueue.uploadId = iniRequest.uploadId
                updateUploadId(inMemoryTaskQueue.uuid, iniRequest.uploadId)
                notifyInternetConnection(true)
            }
        }
        multipartCreated()
    } catch (buildMultiPartException: Exception) {
        // UnknownHostException is left out of exception reporting but still goes through
        // resultForException.
        if (buildMultiPartException !is UnknownHostException) notifyException(
            buildMultiPartException
        )
        // This is kept as a lambda so both non-expired branches share it. notifyErrorOrInvalidate
        // receives two callbacks: one re-runs this interactor through the executor with false, and
        // the other reports a task-create error and clears.
        val resultForException = {
            notifyBuildMultipartException(
                inMemoryTaskQueue,
                buildMultiPartException
            )
            okHttpClientManager?.instance?.let { client ->
                sendAllLogs(client)
            }
            notifyErrorOrInvalidate(inMemoryTaskQueue.uuid, UploadStatus.UPLOAD_ERROR.value, {
                interactorExecutor.execute(false, this@buildMultiPartUploadIfNeeded)
            }) {
                notifyTaskCreateError(uuid)
                clear()
            }
        }
        when (buildMultiPartException) {
            is AmazonServiceException -> {
                when (buildMultiPartException.errorCode) {
                    "ExpiredToken" -> {
                        // This blocks the calling thread for 5000 ms before credentialTimeOut
                        // runs.
                        Thread.sleep(5000)
                        credentialTimeOut()
                    }
                    else -> resultForException()
                }
            }
            else -> {
                resultForException()
            }
        }
    }
}

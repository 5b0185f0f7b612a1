/*
 * Uploads a whole file to S3 in one request using a client built by the step below, which creates
 * or reuses the interactor's shared client from stored session credentials. The client lives in
 * the interactor's s3Client field, so later calls reuse it until reauthenticate is requested or
 * shutdownS3Client clears it. Build failures are reported and logs are sent, but nothing is thrown
 * to the caller.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.steps

import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.services.s3.AmazonS3Client
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyBuildS3ClientError
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.repository.loadCredential

/**
 * Returns the cached s3Client unless it is null or reauthenticate is true. After a caught failure
 * it still returns the field, so callers may get null or an older client.
 */
fun RecorderUploadInteractorImpl.buildS3Client(
    attempt: Int,
    reauthenticate: Boolean,
    taskQueue: TaskQueue
): AmazonS3Client? {
    try {
        val credential = loadCredential()

            ?: throw NullPointerException("Credential is null, aborting build of MultipartUpload.")

        if (credential.bucketName.isEmpty()) {
            throw IllegalArgumentException("Credential is empty, aborting build of MultipartUpload.")
        }

        // The credential checks above run even when a cached client is reused, so a missing or
        // empty credential still reaches the error path.
        if (s3Client == null || reauthenticate) {
            val clientConfig = ClientConfiguration()

            // Both timeouts are in milliseconds: 600000 ms is ten minutes.
            clientConfig.connectionTimeout = 600000
            clientConfig.socketTimeout = 600000

            s3Client = AmazonS3Client(
                BasicSessionCredentials(
                    credential.accessKeyId,
                    credential.secretAccessKey,
                    credential.sessionToken
                ),
                clientConfig
            )
        }
    } catch (t: Exception) {
        notifyBuildS3ClientError(attempt, taskQueue, t)
        // Sends the collected logs only if the HTTP client manager and its instance exist.
        okHttpClientManager?.instance?.sendAllLogs()
        notifyException(t)
    }
    return s3Client
}

fun RecorderUploadInteractorImpl.shutdownS3Client() {
    s3Client?.shutdown()
    // Setting the field to null makes the next buildS3Client call create a new client.
    s3Client = null
}

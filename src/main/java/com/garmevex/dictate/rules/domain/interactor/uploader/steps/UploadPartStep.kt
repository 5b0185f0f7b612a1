/*
 * Sends one part of a recording file to an S3 multipart upload per call and retries it, then
 * chains the next part or completes the upload. uploadPartRecursive finds the unsent slice of the
 * file at offset fileLength - bytesCountToSend. It reads that slice into memory and builds a
 * request with an MD5 digest and a progress listener, then hands it to tryUpload. tryUpload stores
 * the part's ETag, lowers bytesCountToSend and either reschedules the interactor or runs
 * uploadDone. On failure it retries, gives up, or waits for fresh credentials. Both functions
 * share the interactor's partSize, bytesCountToSend, bytesSentInPart, totalBytesSentProgress and
 * uploadProgress.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.steps

import android.util.Base64
import com.amazonaws.AmazonServiceException
import com.amazonaws.event.ProgressListener
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.AmazonS3Exception
import com.amazonaws.services.s3.model.UploadPartRequest
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyPartUploaded
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyUploadingPart
import com.garmevex.dictate.rules.domain.model.RealmETag
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.repository.addETagIfPossible
import com.garmevex.dictate.rules.domain.repository.loadCredential
import com.garmevex.dictate.rules.domain.repository.notifyErrorUpload
import com.garmevex.dictate.rules.domain.repository.updateUploadProgress
import io.realm.Realm
import okhttp3.OkHttpClient
import okio.buffer
import okio.source
import java.io.ByteArrayInputStream
import java.io.File
import java.net.UnknownHostException
import java.security.MessageDigest

/**
 * Builds the MD5 digest of the whole array by feeding it to the digest in 1024-byte chunks until
 * read returns -1; an empty array yields the digest of no input.
 */
@Throws(Exception::class)
fun createChecksum(byteArray: ByteArray): ByteArray {
    val inputStream = ByteArrayInputStream(byteArray)
    val buffer = ByteArray(1024)
    val complete = MessageDigest.getInstance("MD5")
    var numRead: Int
    do {
        numRead = inputStream.read(buffer)
        if (numRead > 0) {
            complete.update(buffer, 0, numRead)
        }
    } while (numRead != -1)
    inputStream.close()
    return complete.digest()
}

/**
 * Makes one attempt at the part upload; the ETag is saved only when the call succeeds, and
 * failures are routed through the callbacks that uploadPartRecursive built.
 */
fun RecorderUploadInteractorImpl.tryUpload(
        s3Client: AmazonS3Client,
        uploadRequest: UploadPartRequest,
        inMemoryTaskQueue: TaskQueue,
        uploadCount: Int,
        uploadDone: () -> Unit,
        uploadError: () -> Unit,
        uploadRetry: () -> Unit,
        credentialTimeOut: () -> Unit) {
    try {
        val result = s3Client.uploadPart(uploadRequest)

        // Store the ETag of the uploaded part
        result.partETag?.let { partETag ->
            val etag = RealmETag(partETag)
            // The ETag is kept in the in-memory queue and also handed to addETagIfPossible for the
            // upload's uuid.
            inMemoryTaskQueue.appendTag(etag)
            addETagIfPossible(uuid, etag)
        }

        // partSize was clamped to the bytes left before the request was built, so the last part
        // brings this to 0. For example, 12 MB with 5 MB parts goes 12 → 7 → 2, and the third part
        // is clamped to 2.
        bytesCountToSend -= partSize

        // Fresh Realm instance to log the uploaded part
        val realm = Realm.getDefaultInstance()
        notifyPartUploaded(realm, bytesCountToSend, inMemoryTaskQueue)
        realm.close()

        // Recursion if there is some data to upload
        if (bytesCountToSend > 0) {
            // The next part is sent through interactorExecutor, so this call returns without
            // running uploadDone or uploadError.
            interactorExecutor.execute(false, this)
        } else {
            uploadDone()
        }

    } catch (ex: Exception) {

        // Host lookup failures are not passed to notifyException but still go through the retry
        // logic below.
        if (ex !is UnknownHostException) {
            notifyException(ex)
        }

        // There was a problem try again if possible

        // A missing multipart upload can't be retried
        val userInvalid = ex is AmazonS3Exception && ex.errorCode == "NoSuchUpload"

        // Shared fallback for every failure except ExpiredToken: it flushes logs through the HTTP
        // client when one is available, then gives up or retries.
        fun onFailure() {
            okHttpClientManager?.instance?.let { httpClient ->
                httpClient.sendAllLogs()
            }

            // uploadCount starts at 0 and rises by one per retry, so the part fails after the
            // attempt counted 61 fails. That makes 62 attempts, each retry preceded by a 5 s
            // sleep; NoSuchUpload fails at once.
            if (uploadCount > 60 || userInvalid) {
                uploadError()
            } else {
                // Bytes the listener counted during the failed attempt are removed again, so the
                // retry does not count them twice in the percentage.
                if (bytesSentInPart > 0) {
                    totalBytesSentProgress -= bytesSentInPart
                    bytesSentInPart = 0
                }

                uploadRetry()
            }
        }

        when (ex) {
            is AmazonServiceException -> {
                // ExpiredToken skips the retry limit: progress is rolled back, and after a 5 s
                // pause credentialTimeOut takes over.
                when (ex.errorCode) {
                    "ExpiredToken" -> {
                        if (bytesSentInPart > 0) {
                            totalBytesSentProgress -= bytesSentInPart
                            bytesSentInPart = 0
                        }

                        Thread.sleep(5000)
                        credentialTimeOut()
                    }
                    else -> onFailure()
                }
            }
            else -> onFailure()
        }
    }
}

/**
 * Uploads the part that starts at the first unsent byte; it must run only while bytesCountToSend
 * is above 0.
 */
fun RecorderUploadInteractorImpl.uploadPartRecursive(
        okHttpClient: OkHttpClient,
        s3Client: AmazonS3Client,
        inMemoryTaskQueue: TaskQueue,
        file: File,
        credentialTimeOut: () -> Unit) {

    // Verify is user is still valid
    if (!checkUserIsValid(inMemoryTaskQueue)) {
        // An invalid user ends the whole upload: the error is reported for the uuid and the
        // interactor is cleared.
        notifyErrorUpload(uuid)
        notifyTaskCreateError(uuid)
        clear()
        return
    }

    // Get part size
    partSize = minOf(partSize, bytesCountToSend)

    // partSize has just been reduced to the remaining byte count if it was larger.
    notifyUploadingPart(
            inMemoryTaskQueue.userId,
            inMemoryTaskQueue.idAtServer,
            partSize,
            inMemoryTaskQueue
    )

    // Get credential
    val credential = loadCredential()

    // These failures are thrown to the caller rather than reported through notifyErrorUpload.
    if (credential == null) {
        throw NullPointerException("Credential is null, aborting build of MultipartUpload.")
    } else if (inMemoryTaskQueue.fileName.isEmpty() || credential.bucketName.isEmpty()) {
        throw IllegalArgumentException("Credential is empty, aborting build of MultipartUpload.")
    }

    // S3 part numbers begin at 1, so the first part, with partsSent 0, becomes part 1.
    val partNumber = inMemoryTaskQueue.partsSent + 1

    if (partNumber < 0) {
        throw IllegalStateException("Parts must be positive")
    }

    // Open source
    val fileSource = file.source().buffer()

    // Bytes already sent; e.g. fileLength 12 MB with 7 MB left gives a 5 MB offset to skip.
    val offset: Long = fileLength - bytesCountToSend

    if (offset > 0) {
        fileSource.skip(offset)
    }

    // Read part buffer
    val readPart = fileSource.readByteArray(partSize)

    // Create an stream input of the part to upload
    val partInputStream = readPart.inputStream()

    // Helper uploadPartRequest to facilitate send a part of the file
    val uploadPartRequest = UploadPartRequest()
    uploadPartRequest.withBucketName(credential.bucketName)
    uploadPartRequest.withKey("original/${inMemoryTaskQueue.keyWithAudioFormat(fileExtension)}")
    uploadPartRequest.withUploadId(inMemoryTaskQueue.uploadId)
    uploadPartRequest.withPartNumber(partNumber)
    uploadPartRequest.withFileOffset(offset)
    uploadPartRequest.withPartSize(readPart.size.toLong())
    uploadPartRequest.withInputStream(partInputStream)
    // S3 checks the part body against this Base64 MD5 and rejects the part if they differ.
    uploadPartRequest.withMD5Digest(Base64.encodeToString(createChecksum(readPart), Base64.NO_WRAP))

    // Realm instance used to store the upload progress
    bytesSentInPart = 0
    // Lets notifyInternetConnection(true) fire only once per part, on the first bytes transferred.
    var uploadStarted = false
    // Used by the progress listener; uploadDone or uploadError closes it, otherwise the check
    // after tryUpload does.
    val realm = Realm.getDefaultInstance()

    uploadPartRequest.generalProgressListener = ProgressListener { progressEvent ->
        val bytesUploaded = progressEvent.bytesTransferred

        // Notify that the upload has started
        if (!uploadStarted && bytesUploaded > 0) {
            uploadStarted = true
            notifyInternetConnection(true)
        }

        totalBytesSentProgress += bytesUploaded
        bytesSentInPart += bytesUploaded

        // Calculate total percentage of progress
        val progress = ((totalBytesSentProgress.toDouble() / fileLength) * 100).toInt()

        // Progress is an integer percentage, e.g. 455 of 1000 bytes gives 45. Listeners and Realm
        // are updated only when the value changes.
        if (progress != uploadProgress) {
            uploadProgress = progress
            notifyUpdateProgress(uuid, progress, 0L)
            updateUploadProgress(realm, uuid, progress)
        }
    }

    var uploadCount = 0
    val uploadDone = {
        realm.close()
        fileSource.close()
        partInputStream.close()
        tryCompleteMultiPartUpload(okHttpClient, s3Client, inMemoryTaskQueue, credentialTimeOut)
        Unit
    }

    val uploadError = {
        realm.close()
        fileSource.close()
        partInputStream.close()

        notifyErrorUpload(uuid)
        notifyTaskCreateError(uuid)
        clear()
    }

    // Declared before assignment so the lambda can pass itself to tryUpload. Each retry runs
    // inside the previous attempt's call.
    lateinit var uploadRetry: (() -> Unit)
    uploadRetry = {
        notifyAttempt(uuid)
        Thread.sleep(5000)
        uploadCount++
        tryUpload(
                s3Client = s3Client,
                uploadRequest = uploadPartRequest,
                inMemoryTaskQueue = inMemoryTaskQueue,
                uploadCount = uploadCount,
                uploadDone = uploadDone,
                uploadError = uploadError,
                uploadRetry = uploadRetry,
                credentialTimeOut = credentialTimeOut
        )
    }

    // First attempt, with uploadCount 0.
    tryUpload(
            s3Client = s3Client,
            uploadRequest = uploadPartRequest,
            inMemoryTaskQueue = inMemoryTaskQueue,
            uploadCount = uploadCount,
            uploadDone = uploadDone,
            uploadError = uploadError,
            uploadRetry = uploadRetry,
            credentialTimeOut = credentialTimeOut
    )

    // A part that is not the last, or whose credential expired, ends without uploadDone or
    // uploadError, so what it opened is released here.
    if (!realm.isClosed) realm.close()
    fileSource.close()
    partInputStream.close()
}

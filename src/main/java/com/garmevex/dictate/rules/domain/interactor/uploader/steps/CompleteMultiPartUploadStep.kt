/*
 * Finishes an S3 multipart upload for a task queue whose parts are already uploaded. It checks the
 * credential, upload id and stored ETags, marks the queue UPLOAD_NEEDS_COMPLETE in memory and in
 * storage, and sets progress to 100 before it sends the completion request. On success it sends
 * logs, resets the retry count, reports the task created, then runs the transcode, note and
 * attachment steps in that order. An ExpiredToken service error waits and calls credentialTimeOut.
 * Any other failure writes UPLOAD_NEEDS_COMPLETE to the stored queue and task, then hands
 * notifyErrorOrInvalidate a retry callback and a clear callback.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.steps

import com.amazonaws.AmazonServiceException
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.AmazonS3Exception
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest
import com.amazonaws.services.s3.model.PartETag
import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.currentClassAndMethodNames
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyAllPartsUploaded
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyMultiPartException
import com.garmevex.dictate.rules.domain.model.Credential
import com.garmevex.dictate.rules.domain.model.RealmETag
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.loadCredential
import com.garmevex.dictate.rules.domain.repository.notifyErrorOrInvalidate
import com.garmevex.dictate.rules.domain.repository.queryTaskFromAll
import com.garmevex.dictate.rules.domain.repository.resetRetryCount
import com.garmevex.dictate.rules.domain.repository.updateUploadProgress
import com.garmevex.dictate.rules.domain.repository.updateUploadStatus
import io.realm.Realm
import java.net.UnknownHostException
import okhttp3.OkHttpClient

fun RecorderUploadInteractorImpl.tryCompleteMultiPartUpload(
    okHttpClient: OkHttpClient,
    s3Client: AmazonS3Client,
    inMemoryTaskQueue: TaskQueue,
    credentialTimeOut: () -> Unit
) {
    try {
        val credential: Credential? = loadCredential()
        // A missing credential is not an AWS exception, so the catch sends it down the generic
        // error path.
        if (credential == null) throw NullPointerException("Credential is null, aborting build of MultipartUpload.")
        val userId: Int = inMemoryTaskQueue.userId
        val uploadId: String = inMemoryTaskQueue.uploadId
        val realmETags: List<RealmETag> = inMemoryTaskQueue.realmETags

        // A blank upload id or an empty ETag list also fails before any status or progress update,
        // and it ends in the generic error path too.
        if (uploadId.isBlank()) {
            throw IllegalArgumentException("UploadID is empty, aborting")
        }

        if (realmETags.isEmpty()) {
            throw IllegalArgumentException("TaskQueue.realmETags must be not empty, aborting")
        }

        // Both copies are marked before the S3 call, so a failure after this point leaves them at
        // UPLOAD_NEEDS_COMPLETE.
        inMemoryTaskQueue.uploadStatus = UploadStatus.UPLOAD_NEEDS_COMPLETE.value
        updateUploadStatus(uuid, UploadStatus.UPLOAD_NEEDS_COMPLETE.value)
        notifyAllPartsUploaded(userId, inMemoryTaskQueue)

        val mRealm = Realm.getDefaultInstance()
        // Progress shows 100 with 0 remaining time once all parts are uploaded, even though the
        // completion request has not been sent yet.
        updateUploadProgress(mRealm, uuid, 100)
        mRealm.close()
        notifyUpdateProgress(uuid = uuid, progress = 100, remainingTime = 0)

        val bucketName: String = credential.bucketName
        // The object key is the task's key with the audio format, placed under the original/
        // prefix.
        val keyName = "original/" + inMemoryTaskQueue.keyWithAudioFormat(fileExtension)

        // Each stored ETag keeps its part number, which S3 uses to put the parts together.
        val eTags = realmETags.map { partETag -> PartETag(partETag.partNumber, partETag.eTag) }
        s3Client.completeMultipartUpload(
            CompleteMultipartUploadRequest(
                bucketName,
                keyName,
                uploadId,
                eTags
            )
        )

        // These follow-up steps run only after completeMultipartUpload returns without throwing.
        sendAllLogs(okHttpClient)
        resetRetryCount(uuid)
        this.notifyTaskCreated(uuid)
        checkTranscodedTasks(okHttpClient, inMemoryTaskQueue)
        addNoteIfNeeded(okHttpClient, inMemoryTaskQueue)
        checkTaskAttachmentsToUpload(inMemoryTaskQueue)
    } catch (e: Exception) {
        // UnknownHostException is not reported here, but it still reaches handleGenericError
        // through the else branch.
        if (e !is UnknownHostException) notifyException(e)
        fun handleGenericError() {
            val realm = Realm.getDefaultInstance()
            if (realm != null) {
                // The trace is named after the current class and method and times the transaction
                // below.
                val trace = FirebasePerformance.getInstance().newTrace(currentClassAndMethodNames)
                trace.start()
                // Queue and task are updated in one transaction, and either is skipped if no
                // record exists for uuid.
                realm.executeTransaction {
                    getTaskQueue(realm, uuid)?.let { taskQueue ->
                        notifyMultiPartException(taskQueue, e)
                        // multi_part exception
                        taskQueue.uploadStatus = UploadStatus.UPLOAD_NEEDS_COMPLETE.value
                    }
                    realm.queryTaskFromAll(uuid)?.let { task ->
                        task.uploadStatus = UploadStatus.UPLOAD_NEEDS_COMPLETE.value
                    }
                }
                trace.stop()
                realm.close()
            }
            sendAllLogs(okHttpClient)
            // The first callback re-runs this interactor through interactorExecutor with false,
            // and the second clears it.
            notifyErrorOrInvalidate(
                uuid,
                UploadStatus.UPLOAD_NEEDS_COMPLETE_ERROR.value,
                { interactorExecutor.execute(false, this) },
                {
                    this.clear()
                })
        }

        // AmazonS3Exception is a subclass of AmazonServiceException, so it must be matched first;
        // otherwise an S3 error with code ExpiredToken would take the wait path.
        when (e) {
            is AmazonS3Exception -> {
                handleGenericError()
            }
            is AmazonServiceException -> {
                when (e.errorCode) {
                    "ExpiredToken" -> {
                        // This blocks the calling thread for 5000 ms, and this path writes no
                        // status and calls no error notifier.
                        Thread.sleep(5000)
                        credentialTimeOut()
                    }
                    else -> {
                        handleGenericError()
                    }
                }
            }
            else -> {
                handleGenericError()
            }

        }

    }
}

/*
 * Builds diagnostic log entries for the steps of a recording upload and hands each one to
 * appendWhisperLog, as extension functions on the upload interactor. The steps covered are loading
 * the task queue, file lookup, credentials and token, building the S3 client, part uploads,
 * multipart completion, transcoding checks and notes. Every entry is stamped with the current time
 * and a uuid, usually the interactor's and in three cases the task queue's. Many entries also read
 * the network type from the interactor's networkHelper and the key suffix from its fileExtension.
 * The two functions that take a Realm pass it on to appendWhisperLog; the rest use the overload
 * without one.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.logs

import android.os.Build
import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractorImpl
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.appendWhisperLog
import com.garmevex.dictate.rules.helper.getDeviceName
import io.realm.Realm
import java.util.Date
import org.threeten.bp.Instant

fun RecorderUploadInteractorImpl.notifyTaskQueueLoaded(
    userId: Int,
    taskId: Int,
    groupId: Int,
    documentTypeId: Int,
    fileSize: Long,
    partsSent: Int,
    uploadStatus: UploadStatus
) {
    // The upload status line maps TRANSCODING_ERROR to the text TRANSCODING_TIMEOUT; every other
    // status is printed by its enum name. Device model comes from getDeviceName and the Android
    // version is the integer API level from Build.VERSION.SDK_INT.
    val messageLog = WhisperLog(
        userId = userId,
        taskId = taskId,
        uuid = uuid,
        date = Date(Instant.now().toEpochMilli()),
        description = "TaskQueue loaded\n\n" +
                "Device Model: ${getDeviceName()}\n" +
                "Android version: ${Build.VERSION.SDK_INT}\n" +
                "TaskID: $taskId\n" +
                "GroupID: $groupId\n" +
                "DocumentTypeID: $documentTypeId\n" +
                when (fileSize) {
                    // A size of exactly zero drops the file-size line entirely, and any other
                    // value is printed. For example, 2048 gives "File size: 2048".
                    0L -> ""
                    else -> "File size: $fileSize\n"
                } +
                "Part sent: $partsSent\n" +
                "Upload status: ${
                    when (uploadStatus) {
                        UploadStatus.TRANSCODING_ERROR -> "TRANSCODING_TIMEOUT"
                        else -> uploadStatus.name
                    }
                }"
    )
    appendWhisperLog(messageLog)
}

/**
 * The status here is stored as an Int and turned back into an enum by indexing
 * UploadStatus.values(), so it must be a valid ordinal. A value of 0 gives the first declared
 * constant, and a value at or past the constant count throws ArrayIndexOutOfBoundsException before
 * anything is logged.
 */
fun RecorderUploadInteractorImpl.notifyS3ClientBuild(
    userId: Int,
    taskId: Int,
    taskQueue: TaskQueue
) {
    val messageLog = WhisperLog(
        userId = userId,
        taskId = taskId,
        uuid = uuid,
        date = Date(Instant.now().toEpochMilli()),
        description = "S3 Client created\n\n" +
                "Network type: ${networkHelper.getStringType()}\n" +
                "Part sent: ${taskQueue.partsSent}\n" +
                "Upload status: ${UploadStatus.values()[taskQueue.uploadStatus]}"
    )
    appendWhisperLog(messageLog)
}

/**
 * Logs the upload mode chosen: true is written as MultiPart and false as SinglePart.
 */
fun RecorderUploadInteractorImpl.notifyTypeUpload(
    userId: Int,
    taskId: Int,
    multiPart: Boolean
) {
    val messageLog = WhisperLog(
        userId = userId,
        taskId = taskId,
        uuid = uuid,
        date = Date(Instant.now().toEpochMilli()),
        description = "Type of upload: ${
            when (multiPart) {
                true -> "MultiPart"
                else -> "SinglePart"
            }
        }"
    )
    appendWhisperLog(messageLog)
}

/**
 * Records only the file size, with no network or status details.
 */
fun RecorderUploadInteractorImpl.notifyFileFound(
    userId: Int,
    taskId: Int,
    fileSize: Long
) {
    val messageLog = WhisperLog(
        userId = userId,
        taskId = taskId,
        uuid = uuid,
        date = Date(Instant.now().toEpochMilli()),
        description = "File of Task\n\n" +
                "File size: $fileSize"
    )

    appendWhisperLog(messageLog)
}

/**
 * Marked with an [ERROR] prefix. It takes no file details because there is no file to describe.
 */
fun RecorderUploadInteractorImpl.notifyFileNotFound(
    userId: Int,
    taskId: Int,
) {
    val messageLog = WhisperLog(
        userId = userId,
        taskId = taskId,
        uuid = uuid,
        date = Date(Instant.now().toEpochMilli()),
        description = "[ERROR] - File is null, aborting\n\n" +
                "Loaded: false, no file found\n"
    )

    appendWhisperLog(messageLog)
}

fun RecorderUploadInteractorImpl.notifyPartUploaded(
    realm: Realm,
    bytesCount: Long,
    queue: TaskQueue?
) {
    // A null queue makes this return without logging anything. Otherwise the user id and the task
    // id (idAtServer) are both read from the queue rather than passed in.
    queue ?: return
    val messageLog = WhisperLog(
        userId = queue.userId,
        taskId = queue.idAtServer,
        uuid = uuid,
        date = Date(Instant.now().toEpochMilli()),
        description = "Part uploaded\n\n" +
                "Bytes count to send: $bytesCount\n" +
                "Part sent: ${queue.partsSent}\n" +
                "Network type: ${networkHelper.getStringType()}\n" +
                "Upload status: ${UploadStatus.values()[queue.uploadStatus]}"
    )

    // Uses the overload that takes the caller's Realm instead of the single-argument form used by
    // most functions here.
    appendWhisperLog(realm, messageLog)
}

/**
 * Logs the start of credential creation or restoration; the status goes through the same ordinal
 * lookup as in notifyS3ClientBuild.
 */
fun RecorderUploadInteractorImpl.notifyVerifyCredential(
    userId: Int,
    taskId: Int,
    taskQueue: TaskQueue
) {
    val messageLog = WhisperLog(
        userId = userId,
        taskId = taskId,
        uuid = uuid,
        date = Date(Instant.now().toEpochMilli()),
        description = "Creating or restoring the credential of the task\n\n" +
                "Network type: ${networkHelper.getStringType()}\n" +
                "Part sent: ${taskQueue.partsSent}\n" +
                "Upload status: ${UploadStatus.values()[taskQueue.uploadStatus]}"
    )

    appendWhisperLog(messageLog)
}

fun RecorderUploadInteractorImpl.notifyCredentialResult(
    userId: Int,
    taskId: Int,
    refreshedOrCreated: Boolean,
    taskQueue: TaskQueue
) {
    // The key line is the task queue's keyWithAudioFormat result for the interactor's
    // fileExtension, so it reflects the extension configured on the interactor at logging time.
    val messageLog = WhisperLog(
        userId = userId,
        taskId = taskId,
        uuid = uuid,
        date = Date(Instant.now().toEpochMilli()),
        description = "Credential status\n\n" +
                "Network type: ${networkHelper.getStringType()}\n" +
                "Refreshed or created: $refreshedOrCreated\n" +
                "Key: ${taskQueue.keyWithAudioFormat(fileExtension)}\n" +
                "Part sent: ${taskQueue.partsSent}\n" +
                "Upload status: ${UploadStatus.values()[taskQueue.uploadStatus]}"
    )

    appendWhisperLog(messageLog)
}

fun RecorderUploadInteractorImpl.notifyTaskUploading(
    userId: Int,
    taskId: Int,
    taskQueue: TaskQueue
) {
    // Logs only the parts-sent counter at the moment the status switches to uploading.
    val messageLog = WhisperLog(
        userId = userId,
        taskId = taskId,
        uuid = uuid,
        date = Date(Instant.now().toEpochMilli()),
        description = "Changing status to UPLOADING\n\n" +
                "Part sent: ${taskQueue.partsSent}\n"
    )

    appendWhisperLog(messageLog)
}

fun RecorderUploadInteractorImpl.notifyUploadingPart(
    userId: Int,
    taskId: Int,
    partSize: Long,
    taskQueue: TaskQueue
) {
    // Captures the size of the part about to be sent alongside the current counter, key and
    // status, so it can be matched with the later notifyPartUploaded entry.
    val messageLog = WhisperLog(
        userId = userId,
        taskId = taskId,
        uuid = uuid,
        date = Date(Instant.now().toEpochMilli()),
        description = "Sending part\n\n" +
                "Network type: ${networkHelper.getStringType()}\n" +
                "Part size to upload: $partSize\n" +
                "Part sent: ${taskQueue.partsSent}\n" +
                "Key: ${taskQueue.keyWithAudioFormat(fileExtension)}\n" +
                "Upload status: ${UploadStatus.values()[taskQueue.uploadStatus]}"
    )

    appendWhisperLog(messageLog)
}

/**
 * Despite the function's name, the entry text reads "Retry of transcoding" and carries only the
 * two ids.
 */
fun RecorderUploadInteractorImpl.notifyTranscodingCheck(userId: Int, taskId: Int) {
    val messageLog = WhisperLog(
        userId = userId,
        taskId = taskId,
        uuid = uuid,
        date = Date(Instant.now().toEpochMilli()),
        description = "Retry of transcoding"
    )

    appendWhisperLog(messageLog)
}

/**
 * The retry count follows a blank line, and the entry is marked as aborting.
 */
fun RecorderUploadInteractorImpl.notifyCheckTranscodingError(userId: Int, taskId: Int, retryCount: Int) {
    val messageLog = WhisperLog(
        userId = userId,
        taskId = taskId,
        uuid = uuid,
        date = Date(Instant.now().toEpochMilli()),
        description = "Transcoding error, aborting\n\n retryCount: $retryCount"
    )

    appendWhisperLog(messageLog)
}

/**
 * Logs each poll for transcoding completion together with the current retry count.
 */
fun RecorderUploadInteractorImpl.notifyCheckTranscoding(userId: Int, taskId: Int, retryCount: Int) {
    val messageLog = WhisperLog(
        userId = userId,
        taskId = taskId,
        uuid = uuid,
        date = Date(Instant.now().toEpochMilli()),
        description = "Check if task has been transcoded\n\n retryCount: $retryCount"
    )

    appendWhisperLog(messageLog)
}

/**
 * Same layout as the transcoding entries, with the retry count of the note request.
 */
fun RecorderUploadInteractorImpl.notifyAddNote(userId: Int, taskId: Int, retryCount: Int) {
    val messageLog = WhisperLog(
        userId = userId,
        taskId = taskId,
        uuid = uuid,
        date = Date(Instant.now().toEpochMilli()),
        description = "Adding task note\n\n retryCount: $retryCount"
    )

    appendWhisperLog(messageLog)
}

fun RecorderUploadInteractorImpl.notifyTokenCreated(
    realm: Realm,
    reusingToken: Boolean,
    taskQueue: TaskQueue
) {
    // All ids come from the task queue, and the Realm supplied by the caller is passed through to
    // the log append.
    val messageLog = WhisperLog(
        userId = taskQueue.userId,
        taskId = taskQueue.idAtServer,
        uuid = uuid,
        date = Date(Instant.now().toEpochMilli()),
        description = "Task and token created\n\n" +
                "TaskId: ${taskQueue.idAtServer}\n" +
                "ReusingToken: $reusingToken\n" +
                "Part sent: ${taskQueue.partsSent}\n" +
                "Network type: ${networkHelper.getStringType()}\n" +
                "Upload status: ${UploadStatus.values()[taskQueue.uploadStatus]}"
    )

    appendWhisperLog(realm, messageLog)
}

fun RecorderUploadInteractorImpl.notifyBuildS3ClientError(
    userId: Int,
    taskQueue: TaskQueue,
    e: Exception
) {
    // The uuid is taken from the task queue, not the interactor. A null exception message is
    // rendered as the text "null" by the string template.
    val messageLog = WhisperLog(
        userId = userId,
        taskId = taskQueue.idAtServer,
        uuid = taskQueue.uuid,
        date = Date(Instant.now().toEpochMilli()),
        description = "[ERROR] - Build S3 Client exception\n\n" +
                "Message: ${e.message}\n" +
                "Part sent: ${taskQueue.partsSent}\n" +
                "Network type: ${networkHelper.getStringType()}\n" +
                "Upload status: ${UploadStatus.values()[taskQueue.uploadStatus]}"
    )

    appendWhisperLog(messageLog)
}

fun RecorderUploadInteractorImpl.notifyCreateCredentialAttempt(
    taskQueue: TaskQueue,
    e: ErrorMessage
) {
    // Unlike the [ERROR] entries, this one is tagged [ATTEMPT] and uses the interactor's uuid.
    val messageLog = WhisperLog(
        userId = taskQueue.userId,
        taskId = taskQueue.idAtServer,
        uuid = uuid,
        date = Date(Instant.now().toEpochMilli()),
        description = "[ATTEMPT] - Creating credential attempt\n\n" +
                "Message: ${e.message}\n" +
                "Part sent: ${taskQueue.partsSent}\n" +
                "Network type: ${networkHelper.getStringType()}\n" +
                "Upload status: ${UploadStatus.values()[taskQueue.uploadStatus]}"
    )

    appendWhisperLog(messageLog)
}

fun RecorderUploadInteractorImpl.notifyBuildMultipartException(
    taskQueue: TaskQueue,
    e: Exception
) {
    // The uuid comes from the task queue, as in notifyBuildS3ClientError.
    val messageLog = WhisperLog(
        userId = taskQueue.userId,
        taskId = taskQueue.idAtServer,
        uuid = taskQueue.uuid,
        date = Date(Instant.now().toEpochMilli()),
        description = "[ERROR] - Build MultiPartUpload exception\n\n" +
                "Message: ${e.message}\n" +
                "Part sent: ${taskQueue.partsSent}\n" +
                "Network type: ${networkHelper.getStringType()}\n" +
                "Upload status: ${UploadStatus.values()[taskQueue.uploadStatus]}"
    )

    appendWhisperLog(messageLog)
}

fun RecorderUploadInteractorImpl.notifyMultiPartException(
    taskQueue: TaskQueue,
    e: Exception
) {
    // Uses the interactor's uuid, whereas the build-multipart variant above uses the task queue's.
    val messageLog = WhisperLog(
        userId = taskQueue.userId,
        taskId = taskQueue.idAtServer,
        uuid = uuid,
        date = Date(Instant.now().toEpochMilli()),
        description = "[ERROR] - Complete MultiPartUpload exception\n\n" +
                "Message: ${e.message}\n" +
                "Part sent: ${taskQueue.partsSent}\n" +
                "Network type: ${networkHelper.getStringType()}\n" +
                "Upload status: ${UploadStatus.values()[taskQueue.uploadStatus]}"
    )

    appendWhisperLog(messageLog)
}

fun RecorderUploadInteractorImpl.notifyAllPartsUploaded(
    userId: Int,
    taskQueue: TaskQueue
) {
    // The status line is always the constant UPLOAD_NEEDS_COMPLETE, whatever the task queue holds,
    // so no ordinal lookup happens here. It also records the uploadId needed to complete the
    // multipart upload.
    val messageLog = WhisperLog(
        userId = userId,
        taskId = taskQueue.idAtServer,
        uuid = uuid,
        date = Date(Instant.now().toEpochMilli()),
        description = "All parts uploaded, completing upload\n\n" +
                "UploadId: ${taskQueue.uploadId}\n" +
                "Network type: ${networkHelper.getStringType()}\n" +
                "Upload status: ${UploadStatus.UPLOAD_NEEDS_COMPLETE}"
    )

    appendWhisperLog(messageLog)
}

/**
 * Ids and uuid all come from the task queue, so only fileExtension and networkHelper are read from
 * the interactor.
 */
fun RecorderUploadInteractorImpl.notifyTokenReused(taskQueue: TaskQueue) {
    val messageLog = WhisperLog(
        userId = taskQueue.userId,
        taskId = taskQueue.idAtServer,
        uuid = taskQueue.uuid,
        date = Date(Instant.now().toEpochMilli()),
        description = "Task and token reused\n\n" +
                "Key: ${taskQueue.keyWithAudioFormat(fileExtension)}\n" +
                "Part sent: ${taskQueue.partsSent}\n" +
                "Network type: ${networkHelper.getStringType()}\n" +
                "Upload status: ${UploadStatus.values()[taskQueue.uploadStatus]}"
    )

    appendWhisperLog(messageLog)
}

fun RecorderUploadInteractorImpl.notifyUploadCompleted(
    userId: Int,
    taskId: Int,
    fileSize: Long,
    partsSent: Int,
    uploadStatus: UploadStatus
) {
    // Assembled with a StringBuilder. A zero file size is omitted as in notifyTaskQueueLoaded, but
    // the status is interpolated directly, so TRANSCODING_ERROR is not relabeled here.
    val messageLog = StringBuilder()
        .append("Upload of all parts completed, ")
        .append("needs complete and finish the task on server\n")
        .apply {
            if (fileSize != 0L) {
                append("File size: $fileSize\n")
            }
        }
        .append("Parts sent: $partsSent\n")
        .append("Upload status: $uploadStatus")
        .let {
            // The finished builder text becomes the description of a log entry stamped with the
            // interactor's uuid and the current time.
            WhisperLog(
                userId = userId,
                taskId = taskId,
                uuid = uuid,
                date = Date(Instant.now().toEpochMilli()),
                description = it.toString()
            )
        }

    appendWhisperLog(messageLog)
}

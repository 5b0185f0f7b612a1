/*
 * Uploads a task's recorded master audio file to S3, resuming from the parts already recorded as
 * sent, and reports each outcome to a callback by posting to the main-thread dispatcher. execute()
 * stores the callback and queues this object, and the runner then calls run(). run() loads the
 * user and a detached TaskQueue from Realm, and stops early for tasks that are transcoding or only
 * need completing or notifying. Otherwise it picks the master file, works out the resume point,
 * fetches credentials and starts a single-part or multipart upload. The step functions report back
 * through lambdas, and retry re-queues run(). Fields such as uuid, masterFileDir and the byte
 * counters are shared across runs, and clear() resets most of them.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.amazonaws.services.s3.AmazonS3Client
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyCredentialResult
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyFileFound
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyFileNotFound
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyS3ClientBuild
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyTaskQueueLoaded
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyTaskUploading
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyTranscodingCheck
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyTypeUpload
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyUploadCompleted
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyVerifyCredential
import com.garmevex.dictate.rules.domain.interactor.uploader.steps.addNoteIfNeeded
import com.garmevex.dictate.rules.domain.interactor.uploader.steps.buildMultiPartUploadIfNeeded
import com.garmevex.dictate.rules.domain.interactor.uploader.steps.buildS3Client
import com.garmevex.dictate.rules.domain.interactor.uploader.steps.buildSinglePartUpload
import com.garmevex.dictate.rules.domain.interactor.uploader.steps.checkTranscodedTasks
import com.garmevex.dictate.rules.domain.interactor.uploader.steps.createTaskGetCredentials
import com.garmevex.dictate.rules.domain.interactor.uploader.steps.shutdownS3Client
import com.garmevex.dictate.rules.domain.interactor.uploader.steps.tryCompleteMultiPartUpload
import com.garmevex.dictate.rules.domain.interactor.uploader.steps.uploadPartRecursive
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.notifyErrorUpload
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.resetRetryCount
import com.garmevex.dictate.rules.domain.repository.updateUploadStatus
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.helper.NetworkHelper
import com.garmevex.dictate.rules.helper.nameOfMasterFile
import com.garmevex.dictate.rules.helper.nameOfMasterFileOgg
import com.garmevex.dictate.rules.helper.nameOfMasterFileOpus
import io.realm.Realm
import java.io.File

/**
 * Holds per-upload state between queued runs, so a single instance is reused for retries and for
 * completing a multipart upload after run() re-enters itself.
 */
class RecorderUploadInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: Dispatcher,
    okHttpClientManager: OkHttpClientManager,
    val networkHelper: NetworkHelper
) : InteractorImpl<RecorderUploadInteractor.Callback>(
    interactorExecutor = interactorExecutor,
    mainThread = mainThread,
    okHttpClientManager = okHttpClientManager
), InteractorTask, RecorderUploadInteractor {
    /**
     * Only assigned null here, in clear(); the clients used for uploading are the local ones that
     * buildS3Client returns inside run().
     */
    internal var s3Client: AmazonS3Client? = null
    private var _uuid: String = ""
    private var _masterFileDir: String = ""
    /**
     * Part size is 5 MiB (5 × 1024 × 1024). The resume calculation in run() multiplies
     * taskQueue.partsSent by this value.
     */
    var partSize = 5242880L
    var fileLength = 0L
    var fileExtension = ""
    /**
     * Bytes still left to upload. A value of 0 tells run() to recompute the resume point from the
     * file length and partsSent.
     */
    var bytesCountToSend = 0L
    private var totalBytesSent = 0L
    /**
     * Starts at the bytes already covered by sent parts when run() recomputes the resume point.
     * clear() sets it back to 0.
     */
    var totalBytesSentProgress = 0L
    var bytesSentInPart = 0L
    /**
     * Percentage from 0 to 100, set by run() from the bytes already covered by sent parts.
     */
    var uploadProgress = 0
    private var _oldTaskId: Int = -1

    /**
     * -1 means no user is cached, and run() then loads one from Realm. The uuid setter resets it
     * so a different recording reloads the user.
     */
    private var userId: Int = -1
    private var userToken: String = ""

    override var uuid: String
        get() = _uuid
        set(value) {
            // Assigning the same uuid keeps the cached user, so a retry of the same recording
            // skips the Realm user lookup.
            if (_uuid != value) {
                userId = -1
                _uuid = value
            }
        }

    override var masterFileDir: String
        get() = _masterFileDir
        set(value) {
            _masterFileDir = value
        }

    override var oldTaskId: Int
        get() = _oldTaskId
        set(value) {
            _oldTaskId = value
        }

    /**
     * Writes _uuid directly, so the setter's userId reset does not run. Resetting bytesCountToSend
     * to 0 makes the next run() recompute progress from partsSent.
     */
    override fun clear() {
        s3Client = null
        _uuid = ""
        _masterFileDir = ""
        partSize = 5242880L
        fileLength = 0L
        fileExtension = ""
        bytesCountToSend = 0L
        totalBytesSentProgress = 0L
    }

    /**
     * Calls shutdownS3Client before posting, like notifyInvalidToken and notifyTaskCreateError.
     * The other notify methods only post.
     */
    internal fun notifyCredentialError(uuid: String, errorMessage: ErrorMessage) {
        shutdownS3Client()
        mainThread.post {
            callback?.notifyCredentialError(uuid, errorMessage)
        }
    }

    internal fun notifyInvalidToken(uuid: String) {
        shutdownS3Client()
        mainThread.post {
            callback?.notifyInvalidToken(uuid)
        }
    }

    /**
     * Reports notifyUploadSuccess. run() also uses it for tasks that were already uploaded and
     * only need notifying or transcoding checks.
     */
    internal fun notifyTaskCreated(uuid: String) {
        mainThread.post {
            callback?.notifyUploadSuccess(uuid)
        }
    }

    internal fun notifyTasksToBackup(taskIds: Array<Int>) {
        mainThread.post {
            callback?.notifyTasksToBackup(taskIds)
        }
    }

    internal fun notifyTasksToDelete(taskIds: Array<Int>) {
        mainThread.post {
            callback?.notifyTasksToDelete(taskIds)
        }
    }

    internal fun notifyUploadTranscodeFinished(uuid: String) {
        mainThread.post {
            callback?.notifyUploadTranscodeFinished(uuid)
        }
    }

    internal fun notifyUpdateProgress(uuid: String, progress: Int, remainingTime: Long) {
        mainThread.post {
            callback?.notifyUploadProgress(uuid, progress, remainingTime)
        }
    }

    /**
     * The single-part error path calls this with the default ErrorMessage.
     */
    internal fun notifyTaskCreateError(uuid: String, errorMessage: ErrorMessage = ErrorMessage(0, 0, "")) {
        shutdownS3Client()
        mainThread.post {
            callback?.notifyTaskCreateError(uuid, errorMessage)
        }
    }

    internal fun notifyAttempt(uuid: String) {
        mainThread.post {
            callback?.notifyAttempt(uuid)
        }
    }

    internal fun notifyInternetConnection(connected: Boolean) {
        mainThread.post {
            callback?.notifyInternetConnection(connected)
        }
    }

    internal fun notifyException(e: Exception) {
        mainThread.post {
            callback?.notifyException(e)
        }
    }

    /**
     * Runs before run() changes the status to UPLOADING. A task already transcoding is therefore
     * only polled, and no file is re-uploaded. A true result makes run() return at once.
     */
    private fun checkTranscoding(okHttpClient: okhttp3.OkHttpClient, taskQueue: TaskQueue): Boolean {
        if (taskQueue.uploadStatus == UploadStatus.TRANSCODING.value ||
            taskQueue.uploadStatus == UploadStatus.TRANSCODING_ERROR.value
        ) {
            notifyTranscodingCheck(userId, taskQueue.idAtServer)
            checkTranscodedTasks(okHttpClient, taskQueue)
            addNoteIfNeeded(okHttpClient, taskQueue)
            checkTaskAttachmentsToUpload(taskQueue)
            return true
        }
        return false
    }

    /**
     * Returns true when this state is fully handled here and run() must stop. Tasks with every
     * part sent, or marked as needing completion, skip straight to completing the multipart
     * upload. [storedStatus] is the status stored before run() set UPLOADING.
     */
    private fun checkIntermediateState(
        okHttpClient: okhttp3.OkHttpClient,
        uuid: String,
        taskQueue: TaskQueue,
        storedStatus: Int,
        masterFile: File,
        allPartsSent: Boolean
    ): Boolean {
        // Logs the completion state, fetches fresh credentials and builds a client. It then asks
        // the multipart upload to complete, and run() is called again when that finishes.
        fun completeNotifyIfNeeded(
        ) {
            notifyUploadCompleted(
                userId,
                taskQueue.idAtServer,
                fileLength,
                taskQueue.partsSent,
                UploadStatus.values()[taskQueue.uploadStatus]
            )

            createTaskGetCredentials(
                okHttpClient,
                uuid,
                fileLength,
                masterFile,
                taskQueue
            ) { init ->
                val s3Client = buildS3Client(
                    userId, init, taskQueue
                )
                // If buildS3Client returns null, nothing else happens and no further run is
                // triggered from here.
                s3Client?.let {
                    tryCompleteMultiPartUpload(
                        okHttpClient,
                        it,
                        taskQueue
                    ) {
                        run()
                    }
                }

            }

        }
        // Checked before the stored status, so a task with every part sent goes to completion even
        // if its status says otherwise.
        if (allPartsSent) {
            completeNotifyIfNeeded()
            return true
        }else if (storedStatus == UploadStatus.UPLOAD_NEEDS_COMPLETE.value ||
            storedStatus == UploadStatus.UPLOAD_NEEDS_COMPLETE_ERROR.value
        ) {
            completeNotifyIfNeeded()
            return true
        } else if (storedStatus == UploadStatus.UPLOADED_NEEDS_NOTIFY.value ||
            storedStatus == UploadStatus.UPLOAD_NOT_NOTIFIED.value ||
            storedStatus == UploadStatus.UPLOAD_NOTIFY_ATTEMPT.value ||
            storedStatus == UploadStatus.TRANSCODING.value ||
            storedStatus == UploadStatus.TRANSCODING_ERROR.value
        ) {
            // The recording is not re-sent in this branch. The task is reported as created and its
            // transcoding is polled.
            notifyTranscodingCheck(userId, taskQueue.idAtServer)
            // The recording is already up, so its success is reported as after an upload.
            notifyTaskCreated(uuid)
            checkTranscodedTasks(okHttpClient, taskQueue)
        } else {
            return false
        }
        return true
    }

    override fun run() {
        // Snapshot of the property. The calls and closures below use this value even if uuid is
        // reassigned while the upload is in flight.
        val uuid = uuid
        // This check runs outside the try block, so this exception goes to the caller instead of
        // to notifyException.
        val okHttpClientManager = okHttpClientManager
            ?: throw IllegalStateException("OkHttpClient is null, aborting upload")
        try {
            val realm = Realm.getDefaultInstance()
            // A missing valid user ends the run silently, with no status change and no callback.
            if (userId == -1) {
                val user = loadValidUser(realm)
                if (user == null) {
                    realm.close()
                    return
                }
                userId = user.id
                userToken = user.token
            }
            // copyFromRealm gives an unmanaged copy, which stays usable after realm.close() on the
            // next line and inside the asynchronous callbacks. A missing task throws into the
            // outer catch.
            val taskQueue = getTaskQueue(realm, uuid)?.let { realm.copyFromRealm(it) }
            realm.close()
            if (taskQueue == null) {
                throw IllegalStateException("TaskQueue is null, aborting")
            }
            val loadTaskIdAtServer = taskQueue.idAtServer
            // -1 stands for no group, and loadDocTypeId works the same way. Both values are only
            // passed to the log call.
            val loadGroupId = if (taskQueue.group != null) taskQueue.group?.id ?: -1 else -1
            val loadDocTypeId =
                if (taskQueue.documentType != null) taskQueue.documentType?.id ?: -1 else -1
            // Uses the stored int as an index into UploadStatus.values(). An out-of-range value
            // throws and is reported through notifyException.
            val uploadStatus = UploadStatus.values()[taskQueue.uploadStatus]
            notifyTaskQueueLoaded(
                userId,
                loadTaskIdAtServer,
                loadGroupId,
                loadDocTypeId,
                fileLength,
                taskQueue.partsSent,
                uploadStatus
            )

            // Must come before the UPLOADING update below; otherwise a transcoding task would lose
            // that status.
            if (checkTranscoding(okHttpClientManager.instance, taskQueue)) {
                return
            }

            // Sets the status on both the detached copy and the stored record. The local
            // uploadStatus keeps the earlier value for checkIntermediateState.
            taskQueue.uploadStatus = UploadStatus.UPLOADING.value
            updateUploadStatus(uuid, UploadStatus.UPLOADING.value)

            notifyTaskUploading(userId, loadTaskIdAtServer, taskQueue)

            // Prefer the Opus master file, then the Ogg one, then the default one
            var masterFile = File(_masterFileDir, nameOfMasterFileOpus(uuid))

            // If the Opus file exists it is kept. Otherwise the Ogg file is used if present, or
            // else the default name, which is checked just below.
            if (!masterFile.exists()) {
                val masterFileOgg = File(_masterFileDir, nameOfMasterFileOgg(uuid))
                if (masterFileOgg.exists()) {
                    masterFile = masterFileOgg
                } else {
                    masterFile = File(_masterFileDir, nameOfMasterFile(uuid))
                }
            }
            if (!masterFile.exists()) {
                notifyFileNotFound(userId, loadTaskIdAtServer)

                taskQueue.uploadStatus = UploadStatus.UPLOAD_ERROR.value
                updateUploadStatus(uuid, UploadStatus.UPLOAD_ERROR.value)
                notifyErrorUpload(uuid)
                return
            }

            fileLength = masterFile.length()
            // An empty file is deleted and handled like a missing file, so later code can rely on
            // fileLength > 0.
            if (fileLength == 0L) {
                if (masterFile.exists()) masterFile.delete()
                notifyFileNotFound(userId, loadTaskIdAtServer)

                taskQueue.uploadStatus = UploadStatus.UPLOAD_ERROR.value
                updateUploadStatus(uuid, UploadStatus.UPLOAD_ERROR.value)
                notifyErrorUpload(uuid)
                return
            }
            fileExtension = masterFile.extension
            notifyFileFound(userId, loadTaskIdAtServer, fileLength)

            // With fileLength 12,000,000 and partsSent 2, totalBytesSent is 10,485,760,
            // uploadProgress is 87, and bytesCountToSend becomes 1,514,240.
            if (bytesCountToSend == 0L) {
                bytesCountToSend = masterFile.length()
                totalBytesSentProgress = 0L
                uploadProgress = 0

                if (taskQueue.partsSent > 0) {
                    totalBytesSent = taskQueue.partsSent * partSize

                    if (totalBytesSentProgress == 0L) {
                        totalBytesSentProgress = totalBytesSent
                    }
                    uploadProgress = (totalBytesSent * 100 / fileLength).toInt()
                    // If the sent parts cover more than the file, for example 3 parts = 15,728,640
                    // > 12,000,000, bytesCountToSend keeps the full length.
                    if (totalBytesSent <= bytesCountToSend) {
                        bytesCountToSend -= totalBytesSent
                    }
                }
            }

            // With a 12,000,000-byte file, 2 parts is false and 3 parts is true. Since fileLength
            // is above 0 here, 0 parts is never counted as all sent.
            val allPartsSent = (taskQueue.partsSent * 5242880L) >= fileLength

            // The stored pre-UPLOADING status decides between completing, notifying and a fresh
            // upload.
            if (checkIntermediateState(okHttpClientManager.instance, uuid, taskQueue, uploadStatus.value, masterFile, allPartsSent)) {
                return;
            }

            notifyVerifyCredential(userId, loadTaskIdAtServer, taskQueue)

            // Everything below runs inside the callback. The init flag is passed on to
            // buildS3Client, and when true it also reports that the connection is up.
            createTaskGetCredentials(
                okHttpClientManager.instance,
                uuid,
                fileLength,
                masterFile,
                taskQueue
            ) { init ->
                if (init) {
                    notifyInternetConnection(true)
                }
                notifyCredentialResult(userId, loadTaskIdAtServer, init, taskQueue)
                val s3Client = buildS3Client(
                    userId, init, taskQueue
                )

                // A null client ends this run with no further callback from this closure.
                if (s3Client != null) {
                    notifyS3ClientBuild(userId, loadTaskIdAtServer, taskQueue)

                    // Exceptions from the upload steps are reported here inside the closure. The
                    // outer catch covers the closure only if createTaskGetCredentials invokes it
                    // before returning.
                    try {
                        // Re-queues this same instance, with the same execute2 call as execute().
                        // The next run() then picks up the current partsSent and status.
                        fun retry() {
                            val async = false
                            interactorExecutor.execute2(async, this@RecorderUploadInteractorImpl)
                        }

                        // A file of exactly 5,242,880 bytes goes as a single part, while 5,242,881
                        // bytes switches to multipart.
                        val isMultiPart = fileLength > 5242880L
                        notifyTypeUpload(userId, loadTaskIdAtServer, isMultiPart)

                        if (isMultiPart) {
                            fun uploadChunkRecursive() {
                                uploadPartRecursive(
                                    okHttpClientManager.instance,
                                    s3Client,
                                    taskQueue,
                                    masterFile
                                ) { retry() }
                            }

                            // Starts or reuses the multipart upload. Parts are sent only once it
                            // is ready, and either step retries the whole run on failure.
                            buildMultiPartUploadIfNeeded(
                                s3Client, taskQueue, ::retry
                            ) {
                                uploadChunkRecursive()
                            }

                        } else {

                            // After a single-part success, the task is reported as created, logs
                            // are sent and the retry count is reset. Then the same transcoding,
                            // note and attachment follow-ups run as for a transcoding task.
                            fun onSuccess() {
                                notifyTaskCreated(uuid)
                                sendAllLogs(okHttpClientManager.instance)
                                resetRetryCount(uuid)
                                checkTranscodedTasks(okHttpClientManager.instance, taskQueue)
                                addNoteIfNeeded(okHttpClientManager.instance, taskQueue)
                                checkTaskAttachmentsToUpload(taskQueue)
                            }

                            // Marks the upload as failed, shuts the client down through
                            // notifyTaskCreateError and resets the shared state, so a later run
                            // starts from a fresh resume calculation.
                            fun onError() {
                                notifyErrorUpload(uuid)
                                notifyTaskCreateError(uuid)
                                clear()
                            }

                            val partNumber = 0

                            buildSinglePartUpload(
                                s3Client,
                                taskQueue,
                                masterFile,
                                partNumber,
                                { onSuccess() },
                                { onError() },
                                ::retry
                            )
                        }
                    } catch (e: Exception) {
                        notifyException(e)
                    }
                }
            }
        } catch (e: Exception) {
            notifyException(e)
        }
    }


    /**
     * Posts the server task id only when the task has attachments. An empty list sends no
     * callback.
     */
    fun checkTaskAttachmentsToUpload(taskQueue: TaskQueue) {
        if (taskQueue.taskAttachments.isNotEmpty()) {
            notifyUploadTaskAttachments(
                taskQueue.idAtServer
            )
        }
    }

    internal fun notifyUploadTaskAttachments(taskId: Int) {
        mainThread.post {
            callback?.notifyUploadTaskAttachments(taskId)
        }
    }

    /**
     * The callback must be configured before queueing, because run() and every notify method read
     * it when posting.
     */
    override fun execute(callback: RecorderUploadInteractor.Callback) {
        configCallback(callback)

        interactorExecutor.execute2(false, this)
    }

}

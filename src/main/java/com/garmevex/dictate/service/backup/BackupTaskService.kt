/*
 * Builds zip archives of a dictation task's files or a layer's files from the app files directory,
 * then starts their upload after fetching storage credentials. onHandleIntent reads the action and
 * extras, loads the current user and task queue from Realm, and calls one of the two add
 * overloads. Each overload writes a details log, gathers matching files and zips them to
 * <uuid>.zip. When something was zipped and the user has an id and a token, it requests
 * credentials with a bearer header: a successful body goes to a BackupUploader, and failures
 * become whisper log entries. The S3 client is built once per service instance and cached in
 * s3Client.
 */
package com.garmevex.dictate.service.backup

import android.annotation.SuppressLint
import android.app.IntentService
import android.app.Notification
import android.content.Intent
import android.os.Build
import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.services.s3.AmazonS3Client
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.garmevex.dictate.AppGraph
import com.garmevex.dictate.R
import com.garmevex.dictate.extensions.getFilesDirPath
import com.garmevex.dictate.model.types.NotificationChannelHelper
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.mappable.mapErrorMessage
import com.garmevex.dictate.rules.domain.model.Credential
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.appendWhisperLog
import com.garmevex.dictate.rules.domain.repository.getTaskQueueUserId
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.URL
import com.garmevex.dictate.rules.domain.request.bearer
import com.garmevex.dictate.rules.domain.request.buildRequest
import io.realm.Realm
import okio.buffer
import okio.sink
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * As an IntentService, intents are handled one at a time on a single worker thread, in the order
 * they arrive.
 */
class BackupTaskService : IntentService("BackupTaskService") {
    /**
     * Set by injection in onCreate before super.onCreate; BackupUploader and
     * TransferProgressListener read it through the service to send logs.
     */
    @Suppress("LateinitUsage")
    @Inject
    lateinit var okHttpClientManager: OkHttpClientManager

    /**
     * Stays null until obtainS3Client succeeds; after that, every call returns this same client
     * whatever credential it is given.
     */
    private var s3Client: AmazonS3Client? = null
    /**
     * Returns the cached client, building it from the session credential on the first call;
     * returns null when construction throws, because the exception is swallowed.
     */
    internal fun obtainS3Client(credential: Credential): AmazonS3Client? {
        try {
            if (s3Client == null) {
                val configuration = ClientConfiguration()
                // Ten minutes is 600000 ms, which fits in Int; both the connect and socket
                // timeouts use it for long zip uploads.
                configuration.connectionTimeout = TimeUnit.MINUTES.toMillis(10).toInt()
                configuration.socketTimeout = TimeUnit.MINUTES.toMillis(10).toInt()
                s3Client =
                        AmazonS3Client(
                                BasicSessionCredentials(
                                        credential.accessKeyId,
                                        credential.secretAccessKey,
                                        credential.sessionToken
                                ),
                                configuration
                        )
            }
        } catch (exception: Exception) {
            // ignored; callers handle a missing client
        }
        return s3Client
    }

    @SuppressLint("NewApi")
    override fun onCreate() {
        // Injection runs first so okHttpClientManager is set before any intent reaches
        // onHandleIntent.
        AppGraph.from(this).component().inject(this)
        super.onCreate()
        // Only Android O and later get the channel and the foreground notification; older versions
        // run it as a plain background service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            applicationContext?.let { context ->
                NotificationChannelHelper.createChannel(
                        context,
                        "com.garmevex.notifications.sync"
                )
                val notification =
                        Notification.Builder(context, "com.garmevex.notifications.sync")
                                .setContentTitle(context.getString(R.string.cleaning_app_data))
                                .setAutoCancel(true)
                                .build()
                // Notification id 1 keeps the service in the foreground while it handles the
                // queued intents.
                startForeground(1, notification)
            }
        }
    }

    /**
     * Any exception is sent to the logger emitter. IntentService stops the service after the last
     * queued intent, so a backup started meanwhile still runs.
     */
    override fun onHandleIntent(intent: Intent?) {
        try {
            // A missing intent or action throws, and the outer catch passes the exception to the
            // logger emitter, so nothing is backed up.
            if (intent == null) throw IllegalStateException("Action is null, aborting")
            val action = intent.action ?: throw IllegalStateException("Action is null, aborting")
            var isLayer = false
            val fromPush = intent.getBooleanExtra("FromPush", false)
            val toBackup = arrayListOf<String>()
            val realm = Realm.getDefaultInstance()

            val user = realm.loadValidUser()
            // With no valid user, userId is -1 and token is empty, so the check before the request
            // fails and only the not-found entry is logged.
            val userId = user?.id ?: -1
            val token = user?.token ?: ""
            // Holds only the result of the most recent add call, since every match overwrites it.
            var backedUp = false
            when (action) {
                "ActionBackupTask" -> {
                    val taskUuids = realm.getTaskQueueUserId(userId)
                    // A single task uuid; the extra is removed once read, and it only counts if
                    // that uuid is in the user's queue.
                    intent.getStringExtra("TaskUuidToBackup")?.let { uuid ->
                        intent.removeExtra("TaskUuidToBackup")
                        taskUuids
                                ?.firstOrNull { it.uuid == uuid }
                                ?.let { task ->
                                    toBackup.add(uuid)
                                    backedUp = add(task)
                                }
                    }
                    // Server ids: each queued task whose idAtServer is in the array and whose uuid
                    // is not empty is zipped; an empty array zips nothing.
                    intent.getIntArrayExtra("TasksIdToBackup")?.let { taskIds ->
                        intent.removeExtra("TasksIdToBackup")
                        taskUuids?.let { uuids ->
                            if (taskIds.isEmpty()) return@let
                            uuids.forEach { task ->
                                val taskId = task.idAtServer
                                val uuid = task.uuid
                                if (uuid.isEmpty()) return@forEach
                                if (taskId in taskIds) {
                                    toBackup.add(uuid)
                                    backedUp = add(task)
                                }
                            }
                        }
                    }
                }
                "ActionBackupLayer" -> {
                    isLayer = true
                    intent.getStringExtra("LayerUuidToBackup")?.let {
                        toBackup.add(it)
                        // The matching task may be null; the layer is still zipped, but without a
                        // details log.
                        val taskQueue = realm.getTaskQueueUserId(userId)?.firstOrNull { task -> task.uuid == it }
                        backedUp = add(userId, taskQueue, it)
                    }
                }
            }
            // Realm is closed once the task data has been read in add, before the network work
            // starts.
            realm.close()
            // Needs at least one archive and one uuid to upload; otherwise control falls through
            // to the not-found log.
            if (backedUp && toBackup.isNotEmpty()) {
                if (userId > -1 && token.isNotEmpty()) {
                    val client = okHttpClientManager.instance
                    // Credential failures only append a whisper log entry with the error code; no
                    // upload is attempted.
                    val onError: (ErrorMessage) -> Unit = { error ->
                        appendWhisperLog(
                                WhisperLog(userId, -1, "", Date(), "Backup credentials error: ${error.code}")
                        )
                    }
                    // Callback for a successful response: it gets the HTTP status and the body
                    // source and queues one upload per uuid in toBackup.
                    val onSuccess = BackupUploader(
                            onError,
                            this,
                            toBackup,
                            isLayer,
                            fromPush,
                            userId
                    )
                    val url = URL.value(URL.CREDENTIALS)
                    val headers = mapOf("Authorization" to bearer(token))
                    try {
                        val response = FirebasePerfOkHttpClient.execute(
                                client.newCall(buildRequest(url, headers).build())
                        )
                        val body = response.body
                        // The body is closed in finally after onSuccess returns, so the uploader
                        // must read the credentials from the source before returning, which it
                        // does.
                        if (body != null) try {
                            if (response.isSuccessful) {
                                onSuccess(response.code, body.source())
                            } else {
                                val code = response.code
                                val source = body.source()
                                try {
                                    val text = source.readUtf8()
                                    // A body starting with { is parsed by mapErrorMessage, and a
                                    // zero code is replaced by the HTTP status, so a 403 with code
                                    // 0 is logged as 403. Any other text is wrapped with the
                                    // status as both codes.
                                    if (text.startsWith("{", false)) {
                                        try {
                                            mapErrorMessage(code, text)?.let { message ->
                                                if (message.code == 0) message.code = code
                                                onError(message)
                                            }
                                        } catch (exception: Exception) {
                                            onError(exception.toErrorMessage())
                                        }
                                    } else {
                                        onError(ErrorMessage(code, code, text))
                                    }
                                } catch (exception: Exception) {
                                    onError(exception.toErrorMessage())
                                }
                            }
                        } finally {
                            body.close()
                        }
                    } catch (exception: Exception) {
                        onError(exception.toErrorMessage())
                    }
                    // Returning here skips the not-found entry below, whether the request
                    // succeeded or failed.
                    return
                }
            }
            // Reached when nothing was zipped, or when there is no user id or token.
            appendWhisperLog(
                    WhisperLog(userId, -1, "", Date(), "TaskQueue or files not found")
            )
            // Sends every whisper log entry collected so far, including the one just added.
            sendAllLogs(okHttpClientManager.instance)
        } catch (exception: Exception) {
            LoggerDelegate.emitter?.invoke(exception)
        }
    }

    /**
     * Layer zip: every file whose name contains layerUuid, except .zip, .wav and .ogg files and an
     * earlier backup's log, plus a details log when the task is known.
     */
    private fun add(userId: Int, taskQueue: TaskQueue?, layerUuid: String): Boolean {
        // Stays empty when the task is unknown, so no details log is written for the layer.
        var message = ""
        taskQueue?.let {
            // Patient fields are joined with " - "; a task with no subject gets "No patient".
            val patient =
                    it.subject?.let {
                        (it.name + " - " + it.middleName + " - " + it.lastName + " - " + it.visitorId + " - " +
                                it.birth + " - " + it.alternativeId)
                    }
                            ?: "No patient"
            message += "TaskId " + it.idAtServer + "\n"
            message += "Priority " + it.priority + "\n"
            message += "Patient " + patient + "\n"
            // A missing group or document type prints -1 in place of both its id and its name.
            message += "Group ID " + (it.group?.id ?: -1) + " Group name: " + (it.group?.name ?: -1) + "\n"
            message += "DocumentType: " + (it.documentType?.id ?: -1) + " DocumentType name: " +
                    (it.documentType?.title ?: -1) + "\n"
            // One line per layer: position, type, start and estimated duration.
            for (i in it.layers) {
                message += "Position: " + i.position + " "
                message += "Type: " + i.type + " "
                message += "Start: " + i.startTime + " "
                message += "EstimatedDuration: " + i.duration + "\n"
            }
        }
        val backupFolder = applicationContext.getFilesDirPath()
        val filesToZip = File(backupFolder).listFiles() ?: emptyArray()
        val location = "$backupFolder/$layerUuid.zip"
        val file = File(location)
        // The old archive is deleted after the folder was listed, so the listing may still name
        // it; the .zip exclusion below drops it.
        if (file.exists()) file.delete()
        // The match is by substring: for uuid L1, L1_a.opus is kept, while L1.wav, L1.zip and
        // L1_log.txt are dropped; the log is rewritten below.
        val files = filesToZip.indices.map { filesToZip[it].name }.filter {
                    it.contains(layerUuid) && !(it.endsWith(".zip") || it.endsWith(".wav") || it.endsWith(".ogg") || it == "${layerUuid}_log.txt")
                }.map { "$backupFolder/$it" }.toMutableList()
        // Counted before the log file is added
        val log = WhisperLog(userId, -1, layerUuid, Date(), "Layers file found: ${files.size}")
        // The details log is recreated from scratch and added after the count, so the logged count
        // leaves it out.
        if (message.isNotBlank()) {
            val messageFile = File("$backupFolder/${layerUuid}_log.txt")
            if (messageFile.exists()) messageFile.delete()
            // The sink truncates the file, and close flushes the buffered text to it.
            val buffer = messageFile.sink().buffer()
            buffer.writeUtf8(message)
            buffer.close()
            files.add(messageFile.absolutePath)
        }
        appendWhisperLog(log)
        zipFiles(files, location)
        // True if any file was collected, even when the only file is the details log.
        return files.isNotEmpty()
    }

    /**
     * Task zip: every .opus, .ogg or .wav file whose name contains the task uuid, plus a details
     * log. The message always starts with TaskId, so the log is always written and the result is
     * always true.
     */
    private fun add(taskQueue: TaskQueue): Boolean {
        val patient =
                taskQueue.subject?.let {
                    (it.name + " - " + it.middleName + " - " + it.lastName + " - " + it.visitorId + " - " +
                            it.birth + " - " + it.alternativeId)
                }
                        ?: "No patient"
        var message = "TaskId " + taskQueue.idAtServer + "\n"
        message += "Priority " + taskQueue.priority + "\n"
        message += "Patient " + patient + "\n"
        message +=
                "Group ID " + (taskQueue.group?.id ?: -1) + " Group name: " + (taskQueue.group?.name ?: -1) + "\n"
        message += "DocumentType: " + (taskQueue.documentType?.id ?: -1) + " DocumentType name: " +
                (taskQueue.documentType?.title ?: -1) + "\n"
        for (i in taskQueue.layers) {
            message += "Position: " + i.position + " "
            message += "Type: " + i.type + " "
            message += "Start: " + i.startTime + " "
            message += "EstimatedDuration: " + i.duration + "\n"
        }

        val uuid = taskQueue.uuid
        val files = arrayListOf<String>()
        val backupFolder = applicationContext.getFilesDirPath()
        // The folder is listed before the old zip is deleted; the audio-only filter keeps that zip
        // out of the new archive.
        val filesToZip = File(backupFolder).listFiles() ?: emptyArray()
        val location = "$backupFolder/$uuid.zip"
        val file = File(location)
        if (file.exists()) file.delete()
        // Unlike the layer overload, this one keeps only audio files, for example abc_1.wav for
        // uuid abc, and skips any other file type.
        files.addAll(filesToZip.map { it.name }.filter {
                    it.contains(uuid) && (it.endsWith(".opus") || it.endsWith(".ogg") || it.endsWith(".wav"))
                }.map { "$backupFolder/$it" })
        if (message.isNotBlank()) {
            val messageFile = File("$backupFolder/${uuid}_log.txt")
            if (messageFile.exists()) messageFile.delete()
            val buffer = messageFile.sink().buffer()
            buffer.writeUtf8(message)
            buffer.close()
            files.add(messageFile.absolutePath)
        }
        zipFiles(files, location)
        return files.isNotEmpty()
    }
}

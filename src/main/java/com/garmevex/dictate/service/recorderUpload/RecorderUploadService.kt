package com.garmevex.dictate.service.recorderUpload

import android.annotation.SuppressLint
import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService
import com.garmevex.dictate.AppGraph
import com.garmevex.dictate.R
import com.garmevex.dictate.component.RecorderUploadComponent
import com.garmevex.dictate.component.RecorderUploadServiceInjector
import com.garmevex.dictate.di.module.UploadModule
import com.garmevex.dictate.extensions.getFilesDirPath
import com.garmevex.dictate.extensions.getOpusComplexitySetting
import com.garmevex.dictate.extensions.isLegacyMode
import com.garmevex.dictate.extensions.isModernMode
import com.garmevex.dictate.model.types.NotificationChannelHelper
import com.garmevex.dictate.model.types.showUploadCompleteNotification
import com.garmevex.dictate.model.types.showUploadErrorNotification
import com.garmevex.dictate.model.types.updateUploadProgress
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.mappable.OpusComplexity
import com.garmevex.dictate.rules.domain.mappable.parseOpusComplexity
import com.garmevex.dictate.rules.domain.model.DEFAULT_OPUS_COMPLEXITY
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.presenter.RecorderUploadPresenter
import com.garmevex.dictate.service.backup.BackupTaskService
import com.garmevex.dictate.service.taskAttachment.TaskAttachmentUploadService
import com.garmevex.dictate.service.websocket.MonitorWebSocketService
import javax.inject.Inject

/**
 * Uploads recordings. "AddUpload" names them by "uuid" or "uuids"; "oldTaskId" and
 * "silentUpload" go to each upload, and with "NotifyWebSocket" the outcome of each is reported to
 * the monitor. The presenter runs one upload at a time; the service stops when none is left.
 */
class RecorderUploadService : Service(), RecorderUploadPresenter.RecordingUploadView {

    @Inject
    lateinit var recorderUploadPresenter: RecorderUploadPresenter

    private val component: RecorderUploadServiceInjector by lazy {
        RecorderUploadComponent.builder()
            .setAppComponent(AppGraph[this].appComponent())
            .setUploadModule(UploadModule(applicationContext))
            .build()
    }

    /**
     * Uploads whose outcome goes to the monitor web socket.
     */
    private val monitored = mutableSetOf<String>()

    /**
     * The progress notification, updated on each progress report.
     */
    private val progressNotification by lazy { NotificationCompat.Builder(this, "com.garmevex.notifications.recorder") }

    override fun onBind(intent: Intent?): IBinder? = null

    @SuppressLint("NewApi")
    override fun onCreate() {
        // Injected before super.onCreate so the presenter is ready before any command arrives.
        component.inject(this)
        super.onCreate()
        // On O and later the service is started in the foreground, so it posts notification 3 on
        // the recorder channel at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelHelper.createChannel(this, "com.garmevex.notifications.recorder")
            val text = getString(R.string.app_running, getString(R.string.recording_upload_service))
            startForeground(3, Notification.Builder(this, "com.garmevex.notifications.recorder")
                .setContentTitle(text)
                .setAutoCancel(true)
                .build())
        }
        recorderUploadPresenter.attachView(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "AddUpload") {
            val uuids = intent.getStringArrayExtra("uuids")?.toList() ?: listOfNotNull(intent.getStringExtra("uuid"))
            val oldTaskId = intent.getIntExtra("oldTaskId", -1)
            val silentUpload = intent.getBooleanExtra("silentUpload", false)
            if (intent.getBooleanExtra("NotifyWebSocket", false)) monitored.addAll(uuids)
            val queued = uuids.filter { it.isNotBlank() }
            queued.forEach {
                recorderUploadPresenter.startUpload(it, oldTaskId, silentUpload, opusComplexity())
            }
            // The upload goes on in the background; its end or failure stops the service
            if (queued.isNotEmpty()) return START_NOT_STICKY
        }
        stopIfDone()
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        recorderUploadPresenter.destroy()
        super.onDestroy()
    }

    /**
     * Starts the next queued upload, if any; stops once nothing is queued, uploading or
     * transcoding.
     */
    private fun stopIfDone() {
        if (!recorderUploadPresenter.hasPendingTasks() && recorderUploadPresenter.getTasksUploadingOrTranscoding().isEmpty()) {
            stopSelf()
        }
    }

    private fun report(uuid: String?, line: String) {
        if (uuid != null && monitored.remove(uuid)) {
            MonitorWebSocketService.Launcher.notifyActionCompleted(applicationContext, line)
        }
    }

    override fun checkOpusEncoderEnabled(): Boolean = isModernMode()

    override fun checkVorbisEncoderEnabled(): Boolean = isLegacyMode()

    override fun getMasterFileDir(): String = applicationContext.getFilesDirPath()

    override fun opusComplexity(): OpusComplexity =
        getOpusComplexitySetting() ?: parseOpusComplexity(DEFAULT_OPUS_COMPLEXITY)

    override fun notifyUploadTranscodingChanged() {
    }

    override fun notifyException(e: Exception?) {
        e?.let { LoggerDelegate.emitter?.invoke(it) }
    }

    override fun notifyMixError(error: Int, msgError: String?) {
        report(msgError, "Upload of $msgError failed: mix error $error")
        stopIfDone()
    }

    override fun notifyTaskCreated(idTask: Int) {
    }

    override fun notifyTaskCreateError(uuid: String?, error: ErrorMessage?) {
        report(uuid, "Upload of $uuid failed: ${error?.message}")
        stopIfDone()
    }

    override fun notifyUploadProgress(uuid: String?, progress: Int, sizeInBytes: Long, ordered: Int) {
        // ordered is the upload's notification id, -1 for a silent upload
        if (ordered != -1) updateUploadProgress(this, progressNotification, progress, false)
    }

    override fun notifyUploadTaskAttachments(idTask: Int) {
        // The recording's attachments follow it to its task
        startService(Intent(this, TaskAttachmentUploadService::class.java))
    }

    override fun notifyUploadsCompleted() {
        stopIfDone()
    }

    override fun notifyUploadSuccess(uuid: String?) {
        report(uuid, "Upload of $uuid completed")
    }

    override fun notifyInternetConnection(hasWifi: Boolean) {
    }

    override fun notifyInvalidToken(uuid: String?) {
        report(uuid, "Upload of $uuid failed: invalid token")
        stopIfDone()
    }

    /**
     * The server asks for these tasks' files; the backup service zips and uploads them.
     */
    override fun notifyTasksToBackup(idTasks: Array<Int>) {
        startService(Intent(applicationContext, TransferService::class.java))
        val intent = Intent(applicationContext, BackupTaskService::class.java)
        intent.action = "ActionBackupTask"
        intent.putExtra("TasksIdToBackup", idTasks.toIntArray())
        ContextCompat.startForegroundService(applicationContext, intent)
    }

    override fun notifyAttempt(uuid: String?) {
    }

    override fun notifySuccessUploadNotification(notificationId: Int, uploaded: Int) {
        if (notificationId != -1) showUploadCompleteNotification(this, uploaded)
    }

    override fun notifyTaskUploadErrorNotification(notificationId: Int, uuid: String?) {
        showUploadErrorNotification(this, notificationId, uuid ?: return)
    }

    /**
     * The server no longer needs these tasks on the device.
     */
    override fun notifyTasksToDelete(idTasks: Array<Int>) {
        val intent = Intent(applicationContext, DeleteTaskService::class.java)
        intent.putExtra("TasksIdToDelete", idTasks.toIntArray())
        ContextCompat.startForegroundService(applicationContext, intent)
    }

    override fun notifyCredentialError(uuid: String?, error: ErrorMessage?) {
        report(uuid, "Upload of $uuid failed: ${error?.message}")
        stopIfDone()
    }
}

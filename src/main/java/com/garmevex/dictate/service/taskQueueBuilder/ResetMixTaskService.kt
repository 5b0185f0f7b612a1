/*
 * Mixes a recording's layers again and queues the result for upload. Each start with a non-blank
 * uuid gets a mixer from the shared builder, runs the mix, and in either outcome calls
 * mixCompleted so the uuid can be mixed again later. A successful mix starts an upload; either
 * outcome goes through finished, which reports to the monitor when asked and lowers the count of
 * mixes in progress. The service stops when that count reaches zero, or when a start brings no
 * work while nothing is running. On Android O and later it enters the foreground in onCreate.
 */
package com.garmevex.dictate.service.taskQueueBuilder

import android.annotation.SuppressLint
import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.garmevex.dictate.AppGraph
import com.garmevex.dictate.R
import com.garmevex.dictate.TproApplication
import com.garmevex.dictate.di.module.RecordingMixerInteractorBuilderProvider
import com.garmevex.dictate.extensions.getFilesDirPath
import com.garmevex.dictate.extensions.getOpusComplexitySetting
import com.garmevex.dictate.extensions.isLegacyMode
import com.garmevex.dictate.extensions.isModernMode
import com.garmevex.dictate.model.types.NotificationChannelHelper
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.mixer.RecordingMixerInteractor
import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder
import com.garmevex.dictate.rules.domain.mappable.parseOpusComplexity
import com.garmevex.dictate.rules.domain.model.DEFAULT_OPUS_COMPLEXITY
import com.garmevex.dictate.service.recorderUpload.RecorderUploadService
import com.garmevex.dictate.service.websocket.MonitorWebSocketService
import javax.inject.Inject

/**
 * Mixes a recording's layers into its master file again ("uuid"), then hands it to the upload
 * service as a new upload. With "NotifyWebSocket" the outcome is reported to the monitor. The
 * mixer builder is the app's one (TproApplication.sessionStore), so a recording the recorder is
 * mixing is not mixed twice.
 */
class ResetMixTaskService : Service() {

    @Inject
    lateinit var recordingMixerInteractorBuilder: RecordingMixerInteractorBuilder

    /**
     * The number of mixes started and not yet finished.
     */
    private var running = 0

    override fun onBind(intent: Intent?): IBinder? = null

    @SuppressLint("NewApi")
    override fun onCreate() {
        val appComponent = AppGraph[this].appComponent()
        // Injected by hand, with a builder taken from the application's session store.
        ResetMixTaskServiceInjector.injectRecordingMixerInteractorBuilder(
            this,
            RecordingMixerInteractorBuilderProvider.provideRecordingMixerInteractorBuilder(
                (application as TproApplication).sessionStore,
                appComponent.interactorRunner,
                appComponent.mainThreadDispatcher
            )
        )
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelHelper.createChannel(this, "com.garmevex.notifications.recorder")
            val text = getString(R.string.app_running, getString(R.string.recording_upload_service))
            // Runs once per service instance, with notification id 3 on the recorder channel.
            startForeground(3, Notification.Builder(this, "com.garmevex.notifications.recorder")
                .setContentTitle(text)
                .setAutoCancel(true)
                .build())
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val uuid = intent?.getStringExtra("uuid")
        val notifyWebSocket = intent?.getBooleanExtra("NotifyWebSocket", false) ?: false
        // null when the recording is already being mixed
        val mixer = uuid?.takeIf { it.isNotBlank() }?.let { recordingMixerInteractorBuilder.buildRecordingMixerInteractor(it) }
        // Reached for a missing or blank uuid, or when the builder returns no mixer.
        if (uuid == null || mixer == null) {
            // stopSelf(startId) stops the service only if no later start has arrived since this
            // one.
            if (running == 0) stopSelf(startId)
            return START_NOT_STICKY
        }
        // Counted before the mix starts, so each finished call has a matching increment.
        running++
        mixer.mixRecording(
            uuid,
            applicationContext.getFilesDirPath(),
            isLegacyMode(),
            isModernMode(),
            true,
            getOpusComplexitySetting() ?: parseOpusComplexity(DEFAULT_OPUS_COMPLEXITY)
        )
        mixer.execute(object : RecordingMixerInteractor.Callback {
            override fun onRecordingMixStarted(absolutePath: String) {
            }

            override fun onRecordingMixed(absolutePath: String) {
                // Released before the upload is queued, so this uuid can be mixed again.
                recordingMixerInteractorBuilder.mixCompleted(uuid)
                val upload = Intent(applicationContext, RecorderUploadService::class.java)
                upload.action = "AddUpload"
                upload.putExtra("uuid", uuid)
                upload.putExtra("NotifyWebSocket", notifyWebSocket)
                ContextCompat.startForegroundService(applicationContext, upload)
                finished(notifyWebSocket, "Recording $uuid mixed again, upload queued")
            }

            override fun onRecordingMixError(errorCode: Int, errorMessage: String) {
                recordingMixerInteractorBuilder.mixCompleted(uuid)
                finished(notifyWebSocket, "Recording $uuid could not be mixed: error $errorCode")
            }

            // Only logs the exception; finished is not called, so running is not lowered here.
            override fun notifyException(exception: Exception) {
                LoggerDelegate.emitter?.invoke(exception)
            }
        })
        return START_NOT_STICKY
    }

    private fun finished(notifyWebSocket: Boolean, line: String) {
        if (notifyWebSocket) {
            MonitorWebSocketService.Launcher.notifyActionCompleted(applicationContext, line)
        }
        // The last mix to end stops the service.
        if (--running == 0) stopSelf()
    }
}

/*
 * Foreground service that starts a simple upload for one recording. Its Dagger component is built
 * on first access through a caching getter and injects the upload interactor in onCreate. Each
 * start intent that has a uuid sets the interactor's files directory, uuid and previous task id,
 * then runs it. Intents without a uuid fall back to the default Service behavior.
 */
package com.garmevex.dictate.service.recorderUpload

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Build
import com.garmevex.dictate.AppGraph
import com.garmevex.dictate.R
import com.garmevex.dictate.component.RecorderSimpleUploadComponent
import com.garmevex.dictate.component.RecorderSimpleUploadServiceInjector
import com.garmevex.dictate.di.module.SimpleUploadModule
import com.garmevex.dictate.extensions.getFilesDirPath
import com.garmevex.dictate.model.types.NotificationChannelHelper
import com.garmevex.dictate.rules.domain.interactor.SimpleUploadInteractor
import javax.inject.Inject

class RecorderSimpleUploadService : Service() {

    /**
     * The custom getter stores the built component in the backing field, so only the first access
     * builds it.
     */
    private var component: RecorderSimpleUploadServiceInjector? = null
        get() {
            if (field == null) {
                field = AppGraph[this].run {
                    RecorderSimpleUploadComponent.builder()
                            .appComponent(appComponent())
                            .simpleUploadModule(SimpleUploadModule())
                            .build()
                }
            }
            return field
        }

    @Inject
    lateinit var simpleUploadInteractor: SimpleUploadInteractor

    override fun onCreate() {
        // Injection runs before super.onCreate, so simpleUploadInteractor is set before
        // onStartCommand is called.
        component?.inject(this)
        super.onCreate()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            applicationContext?.let { context ->

                NotificationChannelHelper.createChannel(context, "com.garmevex.notifications.recorder")

                val text = context.getString(R.string.app_running, context.getString(R.string.recording_upload_service))

                // Notification id 3 on the recorder channel; the title puts the upload service
                // label into the app_running text.
                startForeground(3, Notification.Builder(context, "com.garmevex.notifications.recorder")
                                .setContentTitle(text)
                                .setAutoCancel(true)
                                .build())
            }
        }
    }

    override fun onBind(intent: Intent?): Nothing? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.hasExtra("uuid") == true) {
            // A single injected interactor serves every start, so each start overwrites its fields
            // before calling execute.
            simpleUploadInteractor.masterFileDir = applicationContext.getFilesDirPath()
            simpleUploadInteractor.uuid = intent.getStringExtra("uuid")!!
            // -1 is used when no previous task id was supplied.
            simpleUploadInteractor.oldTaskId = intent.getIntExtra("oldTaskId", -1)
            simpleUploadInteractor.execute()
            return START_NOT_STICKY
        }
        // Without a uuid the default Service return value applies, which is START_STICKY unless
        // compatibility mode is in effect.
        return super.onStartCommand(intent, flags, startId)
    }

}

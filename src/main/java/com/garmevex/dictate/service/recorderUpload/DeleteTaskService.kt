/*
 * Foreground service that deletes tasks through an injected presenter and stops itself when the
 * presenter reports success or an error. A start intent may carry a single uuid, an array of task
 * ids, or both. Each one is passed to the presenter and then removed from the intent. On Android O
 * and later the service posts a notification on the sync channel and runs in the foreground.
 */
package com.garmevex.dictate.service.recorderUpload

import android.annotation.SuppressLint
import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Build
import com.garmevex.dictate.AppGraph
import com.garmevex.dictate.R
import com.garmevex.dictate.component.DaggerDeleteTaskServiceComponent
import com.garmevex.dictate.component.DeleteTaskServiceInjector
import com.garmevex.dictate.di.module.DeleteTaskModule
import com.garmevex.dictate.extensions.getFilesDirPath
import com.garmevex.dictate.model.types.NotificationChannelHelper
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.presenter.DeleteTaskPresenter
import javax.inject.Inject

class DeleteTaskService : Service(), DeleteTaskPresenter.DeleteTaskView {

    @Inject
    lateinit var deleteTaskPresenter: DeleteTaskPresenter

    private val component: DeleteTaskServiceInjector by lazy {
        DaggerDeleteTaskServiceComponent.newBuilder()
                .appComponent(AppGraph[this].appComponent())
                .deleteTaskModule(DeleteTaskModule())
                .build()
    }

    override fun onBind(intent: Intent?): Nothing? = null

    @SuppressLint("NewApi")
    override fun onCreate() {
        // Injection has to come before attachView at the end of onCreate, because
        // deleteTaskPresenter is lateinit.
        component.inject(this)
        super.onCreate()

        // On O and later the channel must exist before a notification can be posted on it.
        // Notification id 1 identifies this service's foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            applicationContext?.let { context ->

                NotificationChannelHelper.createChannel(context, "com.garmevex.notifications.sync")

                startForeground(1, Notification.Builder(context, "com.garmevex.notifications.sync")
                        .setContentTitle(context.getString(R.string.cleaning_app_data))
                        .setAutoCancel(true)
                        .build()
                )
            }
        }
        deleteTaskPresenter.attachView(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            if (it.hasExtra("uuid")) {
                val fileDirPath = applicationContext.getFilesDirPath()
                // A null uuid value becomes an empty string and is still passed to the presenter.
                val uuid = it.getStringExtra("uuid") ?: ""
                deleteTaskPresenter.deleteTask(fileDirPath, uuid)
                it.removeExtra("uuid")

            }
            if (it.hasExtra("TasksIdToDelete")) {
                val fileDirPath = applicationContext.getFilesDirPath()
                // A missing id array becomes an empty IntArray, which is still passed to the
                // presenter.
                val ids = it.getIntArrayExtra("TasksIdToDelete") ?: IntArray(0)
                deleteTaskPresenter.deleteTask(fileDirPath, ids)
                it.removeExtra("TasksIdToDelete")
            }
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service to
        // redo pending deletions.
        return START_NOT_STICKY
    }

    /**
     * Both outcomes end the service with stopSelf(), which stops it no matter how many start
     * requests are outstanding.
     */
    override fun showError(errorMessage: ErrorMessage) {
        stopSelf()
    }

    override fun showTaskDeleted() {
        stopSelf()
    }
}

/*
 * Uploads each picked file through the injected presenter and relays the presenter's progress to
 * the screens as local broadcasts. A start with a uri hands that file, its display name, task id
 * and include flag to the presenter; a start without one asks the presenter to check attachments
 * that are still waiting. The presenter reports back through the view callbacks here: the start
 * and end of an upload are rebroadcast, and after each end, error or invalid token the service
 * asks the presenter whether local uploads are still pending and stops only when none are. The
 * presenter must be injected and attached in onCreate before any start reaches it.
 */
package com.garmevex.dictate.service.taskAttachment

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.garmevex.dictate.AppGraph
import com.garmevex.dictate.component.TaskAttachmentUploadComponentImpl
import com.garmevex.dictate.di.module.TaskAttachmentUploadModule
import com.garmevex.dictate.extensions.getDisplayName
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.presenter.TaskAttachmentUploadPresenter
import java.io.FileNotFoundException
import java.io.InputStream
import javax.inject.Inject

/**
 * Uploads the files the user picks as attachments of a task, one at a time, and tells the screens
 * through a local broadcast when each upload starts and ends. It stops once nothing is left to
 * upload.
 */
class TaskAttachmentUploadService : Service(), TaskAttachmentUploadPresenter.TaskAttachmentUploadView {

    /**
     * Builds the explicit start intent that onStartCommand takes apart; the three extra keys must
     * match the ones read there.
     */
    companion object {
        /**
         * The file behind uri becomes an attachment of task taskId; include marks it for the
         * transcription.
         */
        fun startUpload(context: Context, taskId: Int, uri: Uri, include: Boolean) {
            val intent = Intent(context, TaskAttachmentUploadService::class.java)
            intent.putExtra("taskId", taskId)
            intent.putExtra("uri", uri)
            intent.putExtra("include", include)
            context.startService(intent)
        }

        /**
         * Every broadcast carries "BroadcastReceiverType" and the attachment under
         * TaskAttachment.TAG.
         */
        fun broadcastAction(): String = TaskAttachmentUploadService::class.java.name
    }

    /**
     * Set by the component in onCreate; reading it earlier throws, because it is lateinit.
     */
    @Inject
    lateinit var taskAttachmentUploadPresenter: TaskAttachmentUploadPresenter

    /**
     * Only started, never bound, so binding returns null.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        // Injection runs before attachView, so the presenter exists when this service becomes its
        // view.
        TaskAttachmentUploadComponentImpl.builder()
            .appComponent(AppGraph[this].appComponent())
            .taskAttachmentUploadModule(TaskAttachmentUploadModule())
            .build()
            .inject(this)
        super.onCreate()
        taskAttachmentUploadPresenter.attachView(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent also gives a null uri, so it takes the pending-attachments branch.
        val uri = intent?.getParcelableExtra<Uri>("uri")
        if (uri == null) {
            // Without a file: the attachments still waiting on uploaded recordings
            taskAttachmentUploadPresenter.checkPendingTaskAttachments(filesDir)
            stopIfIdle()
            return START_NOT_STICKY
        }
        // A missing task id reaches the presenter as -1 unchanged, and a missing include flag as
        // false.
        val taskId = intent.getIntExtra("taskId", -1)
        val include = intent.getBooleanExtra("include", false)
        taskAttachmentUploadPresenter.upload(filesDir, uri, getDisplayName(contentResolver, uri), taskId, include)
        return START_NOT_STICKY
    }

    /**
     * An error is not broadcast; the service only checks whether it can stop.
     */
    override fun onError(error: ErrorMessage) {
        stopIfIdle()
    }

    /**
     * A FileNotFoundException from the resolver goes on to the presenter, which called this.
     */
    @Throws(FileNotFoundException::class)
    override fun openInputStream(uri: Uri): InputStream? = contentResolver.openInputStream(uri)

    override fun onTaskAttachmentUploaded(taskAttachment: TaskAttachment) {
        broadcast("TaskAttachmentUploaded", taskAttachment)
        stopIfIdle()
    }

    override fun onTaskAttachmentUploadStarted(pendingTaskAttachment: TaskAttachment) {
        broadcast("TaskAttachmentUploadStarted", pendingTaskAttachment)
    }

    override fun notifyInvalidToken() {
        stopIfIdle()
    }

    /**
     * Both events use the one action, and receivers tell them apart by the "BroadcastReceiverType"
     * value.
     */
    private fun broadcast(type: String, taskAttachment: TaskAttachment) {
        val intent = Intent(broadcastAction())
        intent.putExtra("BroadcastReceiverType", type)
        intent.putExtra(TaskAttachment.TAG, taskAttachment)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * stopSelf() here has no start id, so the presenter's pending check is the only thing that
     * keeps the service alive for uploads still queued.
     */
    private fun stopIfIdle() {
        if (!taskAttachmentUploadPresenter.hasLocalPendingTaskAttachmentsToUpload()) {
            stopSelf()
        }
    }
}

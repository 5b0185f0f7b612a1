/*
 * Sends task attachment uploads one at a time through an interactor and relays the results to an
 * optional attached view. An upload either starts at once or waits in a first-in, first-out list.
 * The in-flight field blocks a second start. The finish, error and invalid-token callbacks clear
 * that field, and all but the invalid-token one then start the next queued item. A counter rises
 * on each start and falls in those callbacks, so together with the list it shows whether work
 * remains. Both upload methods register this object as the interactor's callback before sending.
 */
package com.garmevex.dictate.rules.presenter

import android.net.Uri
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.TaskAttachmentQueue
import com.garmevex.dictate.rules.domain.interactor.TaskAttachmentUploadInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.repository.findAllTaskAttachments
import com.garmevex.dictate.rules.domain.repository.findPendingTaskAttachmentsUploadedTaskQueue
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import io.realm.Realm
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream

class TaskAttachmentUploadPresenterImpl constructor(private val taskAttachmentUploadInteractor: TaskAttachmentUploadInteractor) : TaskAttachmentUploadPresenter, TaskAttachmentUploadInteractor.Callback {

    private var view: TaskAttachmentUploadPresenter.TaskAttachmentUploadView? = null

    /**
     * Items waiting to be sent, in arrival order; the head is removed when it starts.
     */
    private val queue: MutableList<TaskAttachmentQueue> = mutableListOf()

    /**
     * The item handed to the interactor, or null when none is in flight.
     */
    private var uploading: TaskAttachmentQueue? = null
    /**
     * Counts started uploads not yet answered by a finish, error or invalid-token callback; one
     * start then one success goes 1 then 0.
     */
    private var uploadingCounter: Int = 0

    private fun notifyView(block: (TaskAttachmentUploadPresenter.TaskAttachmentUploadView) -> Unit) =
            view?.let { block(it) } ?: run { }

    /**
     * Starts the queue head only when nothing is in flight, so calling it after each completion
     * drains the queue one item at a time; an empty queue does nothing.
     */
    private fun uploadSerialIfNeeded() {
        if (queue.isNotEmpty() && uploading == null) {
            uploadingCounter++
            uploading = queue.removeAt(0)
                    .apply {
                        taskAttachmentUploadInteractor.upload(this)
                    }
        }
    }

    override fun attachView(view: TaskAttachmentUploadPresenter.TaskAttachmentUploadView) {
        this.view = view
    }

    override fun checkPendingTaskAttachments(directory: File): Boolean {
        val localPendingFiles = mutableListOf<String>()
        // A missing folder or a null listing leaves the local list empty.
        val fileDirectory = File(directory, "tmp/attachments")
        if (fileDirectory.exists()) {
            val localFiles = fileDirectory.listFiles()
            localFiles?.let {
                localPendingFiles.addAll(localFiles.map { it.name })
            }
        }

        val realm = Realm.getDefaultInstance()
        val taskAttachmentsServer = mutableListOf<TaskAttachment>()
        // Without a valid user no attachments are loaded; the copies are detached so they outlive
        // the realm closed below.
        realm.loadValidUser()?.let {
            val result = findAllTaskAttachments(realm, it.id)
            taskAttachmentsServer.addAll(result.map {
                realm.copyFromRealm(it)
            })
        }
        // A local file is stale only when no stored attachment of any user names it.
        val storedFileNames = realm.where(TaskAttachment::class.java).findAll().map { it.fileName }
        realm.close()

        // No stored attachments for the user and no local files means there is neither cleanup nor
        // upload to do.
        if (taskAttachmentsServer.isEmpty() && localPendingFiles.isEmpty()) {
            return false
        }

        val deleteFiles = mutableListOf<String?>()
        // The file of an upload in flight is named by no stored attachment yet, so none is deleted
        // meanwhile.
        if (uploading == null) {
            localPendingFiles.forEach { name ->
                if (!storedFileNames.contains(name)) {
                    deleteFiles.add(name)
                }
            }
        }

        // Queues an upload for every task with pending attachments; true if at least one was started
        val checkUpload = fun(): Boolean {
            var localUploading = false
            Realm.getDefaultInstance()?.use { realm ->
                realm.loadValidUser()?.let {
                    val result = findPendingTaskAttachmentsUploadedTaskQueue(realm, it.id)
                    // Pending rows are reduced to one per task id, and each id goes to the
                    // queue-id overload of upload.
                    result.distinctBy { it.taskId }.forEach {
                        upload(directory, it.taskId)
                        localUploading = true
                    }
                }
            }
            return localUploading
        }

        return if (deleteFiles.isEmpty()) {
            checkUpload()
        } else {
            // Stale files are deleted before uploads are queued; a file already gone is skipped.
            deleteFiles.forEach {
                val localFile = File(fileDirectory, it)
                if (localFile.exists()) {
                    localFile.delete()
                }
            }
            checkUpload()
        }
    }

    override fun hasLocalPendingTaskAttachmentsToUpload(): Boolean {
        // True while anything waits or a started upload has no callback yet, e.g. an empty queue
        // with counter 1 still reports true.
        return queue.isNotEmpty() || uploadingCounter > 0
    }

    override fun notifyInvalidToken() {
        // The slot is cleared but the next queued item is not started, so the queue waits for
        // another upload call.
        uploadingCounter--
        uploading = null
        view?.notifyInvalidToken()
    }

    override fun onError(errorMessage: ErrorMessage) {
        uploadingCounter--
        uploading = null
        view?.onError(errorMessage)

        // The next queued item still starts, so one failure does not stall the rest.
        uploadSerialIfNeeded()
    }

    override fun onTaskAttachmentUploadStarted(taskAttachment: TaskAttachment) {
        view?.onTaskAttachmentUploadStarted(taskAttachment)
    }

    override fun onTaskAttachmentUploaded(taskAttachment: TaskAttachment) {
        uploadingCounter--
        uploading = null
        view?.onTaskAttachmentUploaded(taskAttachment)

        uploadSerialIfNeeded()
    }

    @Throws(FileNotFoundException::class)
    override fun openInputStream(uri: Uri): InputStream? {
        // Returns null when no view is attached.
        return view?.openInputStream(uri)
    }

    override fun upload(directory: File, file: Uri, fileName: String?, taskId: Int, include: Boolean) {
        taskAttachmentUploadInteractor.callback = this

        val realm = Realm.getDefaultInstance()
        // Falls back to -1 when no valid user is stored.
        val userId = realm.loadValidUser()?.id ?: -1
        realm.close()
        TaskAttachmentQueue(userId, directory, file, fileName, taskId, include).apply {
            // Sent at once, outside the queue, unless another upload is in flight; then it waits
            // in the queue. Marking it as uploading keeps queued items from starting alongside it.
            if (uploading != null) {
                queue.add(this)
                return
            }
            uploadingCounter++
            uploading = this
            taskAttachmentUploadInteractor.upload(this)
        }
    }

    override fun upload(directory: File, taskQueueId: Int) {
        taskAttachmentUploadInteractor.callback = this

        try {
            val realm = Realm.getDefaultInstance()
            val taskQueue = realm.getTaskQueue(taskQueueId)
            val userId = taskQueue?.userId ?: -1
            // A missing queue entry yields an empty list, so nothing is added.
            val taskAttachments = taskQueue?.taskAttachments?.let { realm.copyFromRealm(it) } ?: mutableListOf()
            realm.close()
            taskAttachments.map {
                TaskAttachmentQueue(userId, directory, null, null, taskId = it.taskId, include = it.include, taskAttachment = it)
            }.forEach {
                // Skips items already waiting or in flight, compared by equality, so repeated
                // calls for one queue do not send an attachment twice.
                if (!queue.contains(it) && uploading != it) {
                    queue.add(it)
                }
            }

            uploadSerialIfNeeded()
        } catch (e: Exception) {
            // The failure goes to the logger only when one is set; otherwise it is dropped.
            LoggerDelegate.emitter?.invoke(e)
        }
    }
}

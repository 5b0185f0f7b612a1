/*
 * Declares the contract between an attachments screen and its presenter. The view gets callbacks
 * for loading, including, deleting, download progress and errors. The presenter loads a task's
 * attachments, includes, deletes and downloads them, cancels downloads, pauses, and looks
 * attachments up by index.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.helper.TaskAttachmentChange
import java.io.File

interface TaskAttachmentsPresenter {
    interface TaskAttachmentsView : View {
        fun notifyInvalidToken()
        fun onTaskAttachmentsLoaded(havePendingTaskAttachmentsToUpload: Boolean)
        /**
         * Receives the attachment that could not be included along with an error message that may
         * be null.
         */
        fun onIncludeTaskAttachmentError(errorMessage: ErrorMessage?, taskAttachment: TaskAttachment)
        fun onDeleteTaskAttachmentError(errorMessage: ErrorMessage?)
        fun onDownloadTaskAttachmentStarted()
        fun onDownloadTaskAttachmentProgress(progress: Int)
        fun onDownloadTaskAttachmentCompleted(taskAttachment: TaskAttachment)
        fun onDownloadTaskAttachmentError(errorMessage: ErrorMessage?)
        fun onError(errorMessage: ErrorMessage?, uploadFile: Boolean)
        fun onTaskAttachmentInsertedOrUpdated(index: Int, change: TaskAttachmentChange)
    }

    fun attachView(view: TaskAttachmentsView)
    fun loadData(taskId: Int)
    fun canTaskAttachmentBeIncluded(taskAttachment: TaskAttachment): Boolean
    fun includeTaskAttachment(taskAttachment: TaskAttachment)
    fun deleteTaskAttachment(taskAttachment: TaskAttachment)
    fun pause()
    /**
     * Takes the target file and the attachment id; cancelDownload stops this flow.
     */
    fun download(file: File, taskAttachmentId: Int)
    fun cancelDownload()

    val taskId: Int
    val taskAttachments: List<TaskAttachment>

    fun getTaskAttachment(finalTaskAttachmentIndex: Int): TaskAttachment?
    fun updateTaskAttachment(taskAttachment: TaskAttachment)
}

/*
 * Declares the contract for uploading task attachments from a file or a content URI and the view
 * that receives upload events. The view supplies input streams for URIs. It is told when an upload
 * starts, with the pending attachment, and when the upload finishes. It is also told about errors
 * and about an invalid token.
 */
package com.garmevex.dictate.rules.presenter

import android.net.Uri

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment

import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream

interface TaskAttachmentUploadPresenter {
    fun attachView(view: TaskAttachmentUploadView)
    fun upload(file: File, fullPath: Int)
    fun checkPendingTaskAttachments(recording: File): Boolean
    fun hasLocalPendingTaskAttachmentsToUpload(): Boolean
    fun upload(
        recording: File,
        fileUri: Uri,
        fileName: String?,
        pos: Int,
        justUploadPendingAttachments: Boolean
    )

    interface TaskAttachmentUploadView {
        fun onError(error: ErrorMessage)
        @Throws(FileNotFoundException::class)
        fun openInputStream(uri: Uri): InputStream?
        fun onTaskAttachmentUploaded(taskAttachment: TaskAttachment)
        fun onTaskAttachmentUploadStarted(pendingTaskAttachment: TaskAttachment)
        fun notifyInvalidToken()
    }
}

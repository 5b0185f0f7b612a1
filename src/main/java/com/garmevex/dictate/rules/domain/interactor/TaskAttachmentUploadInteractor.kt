/*
 * Declares an uploader that takes one TaskAttachmentQueue per upload call. It reports start,
 * completion, errors and invalid tokens through its Callback, which also supplies the input stream
 * for a Uri.
 */
package com.garmevex.dictate.rules.domain.interactor

import android.net.Uri
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import java.io.FileNotFoundException
import java.io.InputStream

interface TaskAttachmentUploadInteractor : Interactor<TaskAttachmentUploadInteractor.Callback> {
    var callback: TaskAttachmentUploadInteractor.Callback?

    interface Callback {
        fun onTaskAttachmentUploaded(attachment: TaskAttachment)
        fun onTaskAttachmentUploadStarted(attachment: TaskAttachment)
        fun onError(message: ErrorMessage)
        // Implementations of upload must handle this exception and a null stream, since the
        // signature allows both.
        @Throws(FileNotFoundException::class)
        fun openInputStream(uri: Uri): InputStream?
        fun notifyInvalidToken()
    }

    fun upload(queue: TaskAttachmentQueue)
}

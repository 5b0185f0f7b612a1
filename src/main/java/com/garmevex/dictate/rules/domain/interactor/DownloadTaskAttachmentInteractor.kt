/*
 * Declares a cancellable download of a TaskAttachment into a directory, both set as properties,
 * with a Callback reporting start, progress, completion, errors and invalid tokens.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import java.io.File

interface DownloadTaskAttachmentInteractor:Interactor<DownloadTaskAttachmentInteractor.Callback> {
    var taskAttachment: TaskAttachment?
    var directory: File?
    fun cancel()
    interface Callback {
        fun onDownloadStarted()
        fun onDownloadTaskAttachmentError(error:ErrorMessage)
        fun onDownloadProgress(progress: Int)
        fun onDownloadTaskAttachmentCompleted(taskAttachment: TaskAttachment)
        fun onInvalidToken()
    }
}

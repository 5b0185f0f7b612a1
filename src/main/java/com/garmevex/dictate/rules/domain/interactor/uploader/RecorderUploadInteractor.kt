/*
 * Declares an interactor for uploading a recording identified by uuid, with a previous task id and
 * a master file directory exposed as mutable properties. Its nested Callback carries every outcome
 * back: upload progress, success, transcode completion, task creation and credential errors,
 * invalid tokens, connectivity, task lists to back up or delete, and attachment uploads per task.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface RecorderUploadInteractor : Interactor<RecorderUploadInteractor.Callback> {
    var uuid: String
    var oldTaskId: Int
    var masterFileDir: String
    fun clear()

    interface Callback {
        fun notifyException(ex: Exception)
        fun notifyInternetConnection(available: Boolean)
        fun notifyTasksToBackup(taskIds: Array<Int>)
        fun notifyTasksToDelete(taskIds: Array<Int>)
        fun notifyUploadProgress(uuid: String, taskId: Int, progress: Long)
        fun notifyUploadSuccess(uuid: String)
        fun notifyUploadTranscodeFinished(uuid: String)
        fun notifyTaskCreateError(uuid: String, error: ErrorMessage)
        fun notifyCredentialError(uuid: String, error: ErrorMessage)
        fun notifyInvalidToken(uuid: String)
        fun notifyUploadTaskAttachments(taskId: Int)
        fun notifyAttempt(uuid: String)
    }
}

/*
 * Declares the upload contract for recorded task queues: the presenter starts an upload for a uuid
 * with an ordering number, an encoder choice and an Opus complexity, reports which uuids are
 * uploading or transcoding, removes an invalid upload and answers whether work is pending.
 * RecordingUploadView receives progress, task creation, attachment upload, success, retry and
 * error events, and the notification calls carry a notification id.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.mappable.OpusComplexity
import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface RecorderUploadPresenter {
    val keyTaskUploading: Map<String, Int?>
    fun getTasksUploadingOrTranscoding(): List<String>
    fun taskUploadingTranscoding(uuid: String): Boolean
    fun startUpload(
            uuid: String,
            ordered: Int,
            isOpusEncoder: Boolean,
            complexity: OpusComplexity
    )

    fun removeInvalidUpload(uuid: String): Boolean
    fun attachView(view: RecordingUploadView)
    fun hasPendingTasks(): Boolean
    fun hasTasksUploadingOrTranscoding(): Boolean
    fun destroy()

    /**
     * Besides receiving events, the view answers which encoders are enabled, where master files
     * live and which Opus complexity to use.
     */
    interface RecordingUploadView {
        fun checkOpusEncoderEnabled(): Boolean
        fun checkVorbisEncoderEnabled(): Boolean
        fun getMasterFileDir(): String
        fun opusComplexity(): OpusComplexity
        fun notifyUploadTranscodingChanged()
        fun notifyException(e: Exception?)
        fun notifyMixError(
                error: Int,
                msgError: String?
        )

        fun notifyTaskCreated(idTask: Int)
        fun notifyTaskCreateError(uuid: String?, error: ErrorMessage?)
        fun notifyUploadProgress(
                uuid: String?,
                progress: Int,
                sizeInBytes: Long,
                ordered: Int
        )

        fun notifyUploadTaskAttachments(idTask: Int)
        fun notifyUploadsCompleted()
        fun notifyUploadSuccess(uuid: String?)
        fun notifyInternetConnection(hasWifi: Boolean)
        fun notifyInvalidToken(uuid: String?)
        fun notifyTasksToBackup(idTasks: Array<Int>)
        fun notifyAttempt(uuid: String?)
        // notificationId: the upload's notification id (-1 when silent); uploaded: the uploads done.
        fun notifySuccessUploadNotification(notificationId: Int, uploaded: Int)
        fun notifyTaskUploadErrorNotification(
                notificationId: Int,
                uuid: String?
        )

        fun notifyTasksToDelete(
                idTasks: Array<Int>
        )

        fun notifyCredentialError(uuid: String?, error: ErrorMessage?) //Invalid Input Credentials
    }
}

/*
 * Writes each S3 upload's state changes and errors to the whisper log for the uploader's user,
 * tagged with the backup uuid held in name. It sends the logs after every callback. Only the
 * COMPLETED state deletes the local zip, so a failed or cancelled upload leaves the file on disk
 * for a later attempt.
 */
package com.garmevex.dictate.service.backup

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.model.Credential
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.appendWhisperLog
import java.io.File
import java.util.Date

class TransferProgressListener(
    private val name: String,
    private val file: File,
    filesDirPath: String,
    transferUtility: TransferUtility,
    private val credential: Credential,
    private val uploader: BackupUploader
) : TransferListener {
    /**
     * Every state is logged and sent at once, so one upload can send logs several times.
     */
    override fun onStateChanged(id: Int, state: TransferState) {
        appendWhisperLog(
            WhisperLog(
                uploader.userId,
                -1,
                name,
                Date(),
                "Transfer state: $state"
            )
        )
        sendAllLogs(uploader.service.okHttpClientManager.instance)
        // The exists check skips the delete when the file has already gone, for example after a
        // repeated COMPLETED callback.
        if (state == TransferState.COMPLETED && file.exists()) {
            file.delete()
        }
    }

    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {

    }

    /**
     * The error goes both to the emitter and to the whisper log, with Empty when it has no
     * message; the zip is kept.
     */
    override fun onError(id: Int, e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
        appendWhisperLog(
            WhisperLog(
                uploader.userId,
                -1,
                name,
                Date(),
                "Transfer error: ${e.message ?: "Empty"}"
            )
        )
        sendAllLogs(uploader.service.okHttpClientManager.instance)
    }
}

/*
 * Turns the credentials response into S3 uploads of the zips that BackupTaskService built.
 * BackupTaskService calls BackupUploader with the HTTP status and body source; it parses the
 * credentials, takes the service's cached S3 client, and queues one TransferUtility upload per
 * uuid, each with a TransferProgressListener attached. toErrorMessage maps exceptions to the
 * ErrorMessage codes that both classes log.
 */
package com.garmevex.dictate.service.backup

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.garmevex.dictate.extensions.getFilesDirPath
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.mappable.mapCredentialInfo
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.appendWhisperLog
import okio.BufferedSource
import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Date

class BackupUploader(
    private val onError: (ErrorMessage)->Unit,
    val service: BackupTaskService,
    private val list: MutableList<String>,
    private val isLayer: Boolean,
    private val fromPush: Boolean,
    val userId: Int
) : (Int, BufferedSource) -> Unit {
    /**
     * The status in p1 is not used; the uploads are only queued and run later, so this returns
     * before any of them finish.
     */
    override fun invoke(p1: Int, bufferedSource: BufferedSource) {
        try {
            // If no credential can be parsed, nothing is uploaded and no error is reported.
            mapCredentialInfo(bufferedSource)?.credential?.let { credential ->
                val s3Client = service.obtainS3Client(credential) ?: return
                val transferUtility = TransferUtility(
                    s3Client,
                    service.applicationContext
                )
                service.applicationContext.getFilesDirPath().let { filesDirPath ->
                    list.forEach { takeHidden ->
                        try {
                            // Must match the archive path used by add: the files directory plus
                            // <uuid>.zip.
                            val filePath = "$filesDirPath/${takeHidden}.zip"
                            // Key example: userId 7, uuid abc, a layer backup started from a push
                            // gives recover/push_7_abc_layers.zip; a task backup without push
                            // gives recover/7_abc_master.zip.
                            val path = (if (isLayer) "layers" else "master").let {
                                if (fromPush) {
                                    "recover/push_${userId}_${takeHidden}_$it.zip"
                                } else {
                                    "recover/${userId}_${takeHidden}_$it.zip"
                                }
                            }
                            appendWhisperLog(
                                WhisperLog(
                                    userId,
                                    -1,
                                    takeHidden,
                                    Date(),
                                    "Uploading backup..."
                                )
                            )
                            val file = File(filePath)
                            transferUtility.upload(
                                credential.bucketName,
                                path,
                                file
                            ).apply {
                                setTransferListener(TransferProgressListener(
                                    takeHidden,
                                    file,
                                    filesDirPath,
                                    transferUtility,
                                    credential,
                                    this@BackupUploader
                                ))
                            }
                            // Logs are sent once per queued file, after the upload is handed to
                            // TransferUtility.
                            sendAllLogs(service.okHttpClientManager.instance)
                        } catch (exception: Exception) {
                            LoggerDelegate.emitter?.invoke(exception)
                        }
                    }
                }
            }
        } catch (exception: Exception) {
            onError(exception.toErrorMessage())
        }
    }
}

// Maps a failed request to an ErrorMessage carrying the network error code
internal fun Exception.toErrorMessage(): ErrorMessage {
    // Order matters: SocketTimeoutException extends InterruptedIOException, which extends
    // IOException. So timeouts give 602, unknown hosts 601, any other IOException 600, and
    // everything else -1.
    val code = when (this) {
        is SocketTimeoutException, is InterruptedIOException -> 602
        is UnknownHostException -> 601
        is IOException -> 600
        else -> -1
    }
    // The same code fills both numeric fields; an exception with no message adds an empty text.
    return ErrorMessage(code, code, "Error code: $code, Message: ${message ?: ""}")
}

/*
 * Turns a queued attachment into a TaskAttachmentFile, then copies the source content into a local
 * temporary file while hashing it. convert builds the record: an attachment already in the queue
 * entry keeps its own file name, while a new one gets a random UUID name under tmp/attachments,
 * and an empty file is created for it. write then streams the URI's bytes into that local file and
 * returns their MD5 in hex, so it relies on convert having supplied the URI and the target file.
 * Every upload key shares the attachments/ prefix.
 */
@file:JvmName("TaskAttachmentFileKt")

package com.garmevex.dictate.rules.helper

import android.net.Uri
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.TaskAttachmentQueue
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.model.TaskAttachmentUploadStatus
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.io.InputStream
import java.security.MessageDigest
import java.util.Date
import java.util.UUID

private fun keyForUpload(fileName: String): String {
    return "attachments/$fileName"
}

/**
 * Keeps the source extension: a.m4a with uuid u becomes u.m4a, and a name without a dot gives "u."
 * with nothing after it.
 */
private fun fileNameForUpload(localFile: File, uuid: String): String {
    return "$uuid.${localFile.extension}"
}

/**
 * A failure to create the folder is only logged, and the File is returned whether or not the
 * folder exists.
 */
fun createTempAttachmentFolder(directory: File): File {
    val tmpAttachmentFolder = File(directory, "tmp/attachments")

    try {
        if (!tmpAttachmentFolder.exists()) {
            tmpAttachmentFolder.mkdirs()
        }
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }

    return tmpAttachmentFolder
}

fun convert(taskAttachmentQueue: TaskAttachmentQueue): TaskAttachmentFile? {
    val tmpAttachmentFolder = createTempAttachmentFolder(taskAttachmentQueue.directory)

    // An attachment already in the queue entry is reused as it is, with its key taken from its
    // stored file name, and no file is created.
    taskAttachmentQueue.taskAttachment?.run {
        val localFile = File(tmpAttachmentFolder, this.fileName)
        val key = keyForUpload(this.fileName)

        return TaskAttachmentFile(this, taskAttachmentQueue.file, localFile, key)
    }

    // Without an attachment, a source URI is required to build a new one.
    val file = taskAttachmentQueue.file ?: return null

    var fileName = taskAttachmentQueue.fileDisplayName

    // The URI path is used when no display name is given.
    if (fileName == null) {
        fileName = file.path ?: ""
    }

    if (fileName.isEmpty()) return null

    // Keep only the last path segment
    if (fileName.contains('/')) {
        // For example, /docs/scan.pdf becomes scan.pdf.
        val separatorIndex = fileName.lastIndexOf("/")
        fileName = fileName.substring(startIndex = separatorIndex + 1)
    }

    // This File is never created; it only supplies the extension for the UUID name.
    val rawFile = File(tmpAttachmentFolder, fileName)

    val uuid = UUID.randomUUID().toString()
    val newFileName = fileNameForUpload(rawFile, uuid)

    val localFile = File(tmpAttachmentFolder, newFileName)

    // An empty target file is made in advance, and any error is only logged.
    try {
        if (!localFile.exists()) {
            localFile.createNewFile()
        }
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }

    val key = keyForUpload(newFileName)
    val documentIdentifierUuid = UUID.randomUUID().toString()

    // A new record starts with id 0, the current time for both dates and an UPLOADING status. It
    // gets its own document UUID, which is separate from the one in the file name. It holds both
    // the UUID file name and the original name.
    val taskAttachment = TaskAttachment(
            0,
            taskAttachmentQueue.taskId,
            taskAttachmentQueue.userId,
            localFile.extension,
            newFileName,
            fileName,
            Date(),
            Date(),
            "",
            taskAttachmentQueue.include,
            "",
            TaskAttachmentUploadStatus.UPLOADING.value,
            documentIdentifierUuid
    )

    return TaskAttachmentFile(taskAttachment, file, localFile, key)
}

/**
 * Returns the hex MD5 of the bytes copied; on a null stream it covers none. An error is logged
 * and thrown on.
 */
fun write(taskAttachmentFile: TaskAttachmentFile, openInputStream: (uri: Uri) -> InputStream?): String {
    // Only the URI is read here, so a record from convert's first branch still needs the queue's
    // URI.
    val file = taskAttachmentFile.file ?: throw IllegalStateException("Tried to write a file without temp URI")

    val md = MessageDigest.getInstance("MD5")

    try {
        openInputStream.invoke(file)?.use {

            val inStream = it.source()
            val inBuffer = inStream.buffer()

            val fileStream = taskAttachmentFile.localFile.sink()
            val outBuffer = fileStream.buffer()

            outBuffer.use {

            // Each 1 MiB chunk is written and hashed with the same count, so the digest covers
            // exactly the bytes in the local file.
            val bytes = ByteArray(1024 * 1024)

            while (!inBuffer.exhausted()) {
                val count = inBuffer.read(bytes)
                if (count > 0) {
                    outBuffer.write(bytes, 0, count)
                    md.update(bytes, 0, count)
                }
            }

            inBuffer.close()
            outBuffer.close()
            }
        }
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
        throw e
    }

    val md5Sum = md.digest()

    return md5Sum.toHexString()
}

fun ByteArray.toHexString(): String {
    // toUByte keeps bytes non-negative and padStart keeps two digits: byte -1 gives ff and byte 10
    // gives 0a.
    return joinToString(separator = "") { it.toUByte().toString(radix = 16).padStart(2, '0') }
}

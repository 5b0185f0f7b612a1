/*
 * Deletes files on disk and reports any thrown exception through LoggerDelegate instead of
 * propagating it.
 */
package com.garmevex.dictate.rules.domain.helper

import java.io.File

/**
 * Returns how many files in parentDir with uuid in their names were deleted. A blank uuid, a
 * missing directory or an unlistable one yields 0, and a failed delete is not counted.
 */
fun deleteAudioData(parentDir: File, uuid: String) = if (!uuid.isBlank() && parentDir.exists()) {
    val files = parentDir.listFiles()
    var counter = 0
    files?.filter { it.name.contains(uuid) }?.forEach { file ->
        try {
            if (file.delete()) {
                counter++
            }
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }
    counter
} else {
    0
}

fun deleteTaskAttachmentFile(directory: File, file: String) {
    try {
        // Resolves to directory/tmp/attachments/file. A missing file is left alone, and the result
        // of the delete is ignored.
        val attachmentFile = File(File(directory, "tmp/attachments"), file)
        if (attachmentFile.exists()) {
            attachmentFile.delete()
        }
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }
}

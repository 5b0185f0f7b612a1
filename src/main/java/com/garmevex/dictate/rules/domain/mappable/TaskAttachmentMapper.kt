/*
 * Parses a top-level JSON array into the attachments of the task given by the caller. Non-object
 * elements are dropped, and a non-array body gives an empty list, so the result is never null.
 * File metadata comes from the nested "file" object.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.mappable.helper.date
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.model.TaskAttachmentUploadStatus

import java.io.IOException

import okio.BufferedSource

@Throws(IOException::class)
fun mapListTaskAttachments(bufferedSource: BufferedSource, taskId: Int) : List<TaskAttachment> {
    // An empty source returns an empty list without parsing.
    if (bufferedSource.exhausted()) {
        // Exhausted.
        return listOf()
    } else {
        bufferedSource.parse()?.let{
            // The caller's taskId is stamped on every attachment because it is not read from the
            // JSON.
            return (it as? JsonArray<*>)?.mapNotNull {
                    type -> (type as? JsonObject)?.let { mapTaskAttachmentJsonObject(it, taskId) }
            } ?: listOf()
        }
    }

    return listOf()
}

private fun mapTaskAttachmentJsonObject(jsonObject: JsonObject , taskId: Int): TaskAttachment {
    // If "file" is missing, format, both names, include and md5 all take their defaults.
    val jsonObjectFile = jsonObject.obj("file")
    // Each mapped attachment is marked UPLOADED, with userId -1 and an empty uploadId.
    val status = TaskAttachmentUploadStatus.UPLOADED
    // fileName takes the file's "token" and originalFileName its "name". ownerName follows user,
    // then profile, then name, and is empty if any step is absent.
    return TaskAttachment(
            id = jsonObject.int("id") ?: 0,
            taskId = taskId,
            userId = -1,
            format = jsonObjectFile?.string("format") ?: "",
            fileName = jsonObjectFile?.string("token") ?: "",
            originalFileName = jsonObjectFile?.string("name") ?: "",
            createdAt = jsonObject.date("created_at"),
            lastModified = jsonObject.date("lastModified"),
            ownerName = jsonObject.obj("user")?.obj("profile")?.string("name") ?: "",
            include = jsonObjectFile?.boolean("include") ?: false,
            fileMd5 = jsonObjectFile?.string("md5") ?: "",
            uploadStatus = status.value,
            uploadId = ""
    )
}

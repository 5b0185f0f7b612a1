/*
 * Looks up, flags and deletes TaskAttachment rows by user, upload id or file hash. The query
 * helpers that take a Realm leave it open for the caller. The upload-id and hash helpers open the
 * default Realm themselves and close it before returning, so they hand back plain values or
 * unmanaged copies.
 */
package com.garmevex.dictate.rules.domain.repository

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.model.TaskAttachmentUploadStatus
import io.realm.Realm
import io.realm.RealmResults
import io.realm.kotlin.where

fun findAllTaskAttachments(realm: Realm, userId: Int): RealmResults<TaskAttachment> =
    realm.where<TaskAttachment>().equalTo(TaskAttachment::userId.name, userId).findAll()

/**
 * Selects the user's attachments whose id is negative.
 */
fun findLocalTaskAttachments(realm: Realm, userId: Int): RealmResults<TaskAttachment> =
    realm.where<TaskAttachment>()
        .equalTo(TaskAttachment::userId.name, userId)
        .lessThan(TaskAttachment::id.name, 0)
        .findAll()

fun fileNameForTaskAttachment(uploadId: String): String? {
    val realm = Realm.getDefaultInstance()
    val taskAttachment =
        realm.where<TaskAttachment>().equalTo(TaskAttachment::uploadId.name, uploadId)
            .findFirst()
    // The file name is read before close because a managed object cannot be read once its Realm is
    // closed.
    val fileName = taskAttachment?.fileName
    realm.close()
    return fileName
}

fun updateTaskAttachmentError(uploadId: String) {
    val realm = Realm.getDefaultInstance()
    realm.executeTransaction {
        realm.where<TaskAttachment>()
            .equalTo(TaskAttachment::uploadId.name, uploadId)
            .findFirst()
            ?.uploadStatus = TaskAttachmentUploadStatus.ERROR.value
    }
    realm.close()
}

fun deleteTaskAttachmentForUploadId(uploadId: String) {
    // An empty upload id returns at once. Any exception from opening the Realm or deleting is sent
    // to the logger emitter rather than thrown.
    if (uploadId.isEmpty()) return

    try {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            val attachment = realm.where<TaskAttachment>()
                .equalTo(TaskAttachment::uploadId.name, uploadId)
                .findFirst()
            attachment?.deleteFromRealm()
        }
        realm.close()
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }
}

fun containsTaskAttachmentWithMd5(userId: Int, md5: String): TaskAttachment? {
    val realm = Realm.getDefaultInstance()
    val attachment = realm.where<TaskAttachment>()
        .equalTo(TaskAttachment::userId.name, userId)
        .equalTo(TaskAttachment::fileMd5.name, md5)
        .findFirst()?.let { attachment -> realm.copyFromRealm(attachment) }
    realm.close()
    return attachment
}

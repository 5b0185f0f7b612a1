/*
 * Manages TaskNoteDraft records in Realm by user and task: one helper deletes a draft inside the
 * caller's transaction, one lists drafts, and one opens its own transaction to relabel drafts not
 * yet uploaded.
 */
package com.garmevex.dictate.rules.domain.repository

import com.garmevex.dictate.rules.domain.model.TaskNoteDraft
import com.garmevex.dictate.rules.domain.model.TaskNoteDraftStatus
import io.realm.Realm

fun deleteTaskNoteDraft(realm: Realm, id: Int) {
    // Outside a transaction the delete is skipped silently, so callers must open one first; an
    // unknown id also does nothing.
    if (!realm.isInTransaction) return
    val existing = realm.where(TaskNoteDraft::class.java)
        .equalTo("id", id)
        .findFirst() as TaskNoteDraft?
    existing?.deleteFromRealm()
}

fun loadAllTaskNoteDrafts(realm: Realm, userId: Int, taskId: Int): MutableList<TaskNoteDraft> {
    return realm.where(TaskNoteDraft::class.java)
        .equalTo("userId", userId)
        .equalTo("taskId", taskId)
        .findAll()
}

fun updateAllTaskNotesUploading(
    realm: Realm,
    userId: Int,
    taskId: Int,
    isTaskNoteUploading: (taskNoteId: Int) -> Boolean
) {
    realm.executeTransaction {
        val uploadedTaskNotes = realm.where(TaskNoteDraft::class.java)
            .equalTo("userId", userId)
            .equalTo("taskId", taskId)
            .notEqualTo("status", TaskNoteDraftStatus.UPLOADED.value)
            .findAll()

        for (taskNote in uploadedTaskNotes) {
            // The callback decides per draft: true sets UPLOADING and false sets ERROR, while
            // drafts already UPLOADED are left out by the query.
            if (isTaskNoteUploading(taskNote.id)) {
                taskNote.status = TaskNoteDraftStatus.UPLOADING.value
            } else {
                taskNote.status = TaskNoteDraftStatus.ERROR.value
            }
        }
    }
}

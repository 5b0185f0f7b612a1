package com.garmevex.dictate.rules.domain.repository

import com.garmevex.dictate.rules.domain.model.TaskNoteDraft
import com.garmevex.dictate.rules.domain.model.TaskNoteDraftStatus
import io.realm.Realm

/**
 * Does nothing when G() is false or no draft matches the id.
 */
fun deleteTaskNoteDraft(realm: Realm, id: Int) {
    if (!realm.G()) return
    val existing = realm.K0(TaskNoteDraft::class.java)
        .l("id", id)
        .s() as TaskNoteDraft?
    existing?.deleteFromRealm()
}

fun loadAllTaskNoteDrafts(realm: Realm, userId: Int, taskId: Int): MutableList<TaskNoteDraft> {
    return realm.K0(TaskNoteDraft::class.java)
        .l("userId", userId)
        .l("taskId", taskId)
        .r()
}

fun updateAllTaskNotesUploading(
    realm: Realm,
    userId: Int,
    taskId: Int,
    isTaskNoteUploading: (taskNoteId: Int) -> Boolean
) {
    realm.q0 {
        val uploadedTaskNotes = realm.K0(TaskNoteDraft::class.java)
            .l("userId", userId)
            .l("taskId", taskId)
            .K("status", TaskNoteDraftStatus.UPLOADED.value)
            .r()

        // Every matched note leaves this loop as UPLOADING or ERROR; a note the callback does not
        // report as uploading is marked ERROR.
        for (taskNote in uploadedTaskNotes) {
            if (isTaskNoteUploading(taskNote.id)) {
                taskNote.status = TaskNoteDraftStatus.UPLOADING.value
            } else {
                taskNote.status = TaskNoteDraftStatus.ERROR.value
            }
        }
    }
}

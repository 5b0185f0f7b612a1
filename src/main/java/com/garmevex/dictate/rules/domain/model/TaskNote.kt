/*
 * Describes a note on a task, which can be built from a TaskNoteDraft while keeping that draft
 * attached.
 */
package com.garmevex.dictate.rules.domain.model

import java.util.Date

class TaskNote(
        var id: Int = -1,
        var content: String = "",
        var user: TaskNoteUser? = null,
        var createdAt: Date? = null,
        var draft: TaskNoteDraft? = null
) {

    constructor(draft: TaskNoteDraft) : this(draft.id,
            draft.content,
            TaskNoteUser(draft.userId),
            draft.createdAt,
            draft)

    /**
     * Starts at -1 until set.
     */
    var position: Int = -1

}

/*
 * Holds a note draft in Realm, tied to a task and a user; status stores a TaskNoteDraftStatus code
 * and starts at UPLOADING.
 */
package com.garmevex.dictate.rules.domain.model

import io.realm.RealmObject
import java.util.Date

open class TaskNoteDraft(
    var id: Int = -1,
    var status: Int = TaskNoteDraftStatus.UPLOADING.value,
    var userId: Int = -1,
    var taskId: Int = -1,
    var content: String = "",
    var createdAt: Date? = Date(),
    ) : RealmObject()

/*
 * Maps each draft upload state to the Int code stored in TaskNoteDraft.status.
 */
package com.garmevex.dictate.rules.domain.model

enum class TaskNoteDraftStatus(val value: Int){
    UPLOADING(0),
    UPLOADED(1),
    ERROR(2)
}

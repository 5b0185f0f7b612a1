/*
 * Maps each upload state to the integer kept in TaskAttachment.uploadStatus.
 */
package com.garmevex.dictate.rules.domain.model

enum class TaskAttachmentUploadStatus(val value: Int) {
    UPLOADING(0),
    UPLOADED(1),
    ERROR(2)
}

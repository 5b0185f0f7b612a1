/*
 * Maps field keys to TaskQueue property names as strings; PATIENT names the subject property.
 */
package com.garmevex.dictate.rules.domain.model

enum class TaskQueueFields(val value: String) {
    PATIENT("subject"),
    PRIORITY("priority"),
    GROUP("group"),
    DOCUMENT_TYPE("documentType"),
    NOTE("note"),
    TASK_ATTACHMENTS("taskAttachments")
}

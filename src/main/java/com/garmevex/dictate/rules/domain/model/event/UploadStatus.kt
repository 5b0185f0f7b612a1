/*
 * Upload and processing states, each with a distinct integer code from 0 to 15 that matches its
 * declaration order.
 */
package com.garmevex.dictate.rules.domain.model.event

enum class UploadStatus(val value: Int) {
    NOT_READY(0),
    READY_TO_UPLOAD(1),
    UPLOADING(2),
    UPLOADED_NEEDS_NOTIFY(3),
    UPLOAD_ERROR(4),
    UPLOAD_CREATE_ERROR(5),
    UPLOAD_NOT_NOTIFIED(6),
    UPLOAD_NOTIFY_ATTEMPT(7),
    UPLOADED(8),
    UPLOAD_PENDENT(9),
    UPLOAD_NEEDS_COMPLETE(10),
    UPLOAD_NEEDS_COMPLETE_ERROR(11),
    TRANSCODING(12),
    TRANSCODING_ERROR(13),
    MIX_ERROR(14),
    DRAFT(15),
}

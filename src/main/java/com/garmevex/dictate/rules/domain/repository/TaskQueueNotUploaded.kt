/*
 * True for queues whose upload status differs from the UPLOADED value, so unknown status numbers
 * pass too.
 */
package com.garmevex.dictate.rules.domain.repository

import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.event.UploadStatus

internal object TaskQueueNotUploaded : (TaskQueue) -> Boolean {
    override fun invoke(it: TaskQueue): Boolean =
        it.uploadStatus != UploadStatus.UPLOADED.value
}

/*
 * Declares a single entry point that receives the TaskAttachmentUploadService instance to be
 * filled.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.service.taskAttachment.TaskAttachmentUploadService

interface TaskAttachmentUploadServiceInjector {
    fun inject(taskAttachmentUploadService: TaskAttachmentUploadService)
}

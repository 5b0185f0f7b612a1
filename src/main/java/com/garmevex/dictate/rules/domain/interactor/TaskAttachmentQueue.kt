/*
 * Holds one pending attachment upload: user and task ids, a directory, an optional source Uri and
 * display name, an include flag and an optional existing attachment.
 */
package com.garmevex.dictate.rules.domain.interactor

import android.net.Uri
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import java.io.File

data class TaskAttachmentQueue(
        val userId: Int,
        val directory: File,
        val file: Uri?,
        val fileDisplayName: String?,
        val taskId: Int,
        val include: Boolean,
        val taskAttachment: TaskAttachment? = null
)

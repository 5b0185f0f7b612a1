/*
 * Bundles an attachment record with its optional source URI, its local file and its upload key.
 */
package com.garmevex.dictate.rules.helper

import android.net.Uri
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import java.io.File

class TaskAttachmentFile(
        val taskAttachment: TaskAttachment,
        val file: Uri?,
        val localFile: File,
        val key: String)

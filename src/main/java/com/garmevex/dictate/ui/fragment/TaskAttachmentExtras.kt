/*
 * Writes a task attachment Uri and its include flag into an intent under the TaskAttachment keys.
 */
package com.garmevex.dictate.ui.fragment

import android.content.Intent
import android.net.Uri

class TaskAttachmentExtras(
    private val uri: Uri,
    private val include: Boolean
) {
    fun putTaskAttachment(intent: Intent) {
        intent.putExtra("TaskAttachmentUri", uri)
        intent.putExtra("TaskAttachmentInclude", include)
    }
}

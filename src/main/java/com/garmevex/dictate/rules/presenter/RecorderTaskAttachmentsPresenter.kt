/*
 * Declares the attachments list of one recorded task: loadData binds it to a task uuid, items are
 * read by position or id, and a single attachment can be marked included or deleted.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.model.TaskAttachment
import java.io.File

interface RecorderTaskAttachmentsPresenter {
    fun loadData(uuid: String)
    fun attachView(view: RecorderTaskAttachmentsView)
    fun destroy()
    val uuid: String
    fun taskAttachmentSize(): Int
    fun getTaskAttachment(position: Int): TaskAttachment?
    fun getTaskAttachmentForId(id: Int): TaskAttachment?
    fun canTaskAttachmentBeIncluded(taskAttachmentId: Int): Boolean
    fun includeTaskAttachment(taskAttachmentId: Int, include: Boolean)
    fun deleteTaskAttachment(
            id: Int,
            directory: File
    )

    interface RecorderTaskAttachmentsView : View {
        fun onTaskAttachmentsLoaded(empty: Boolean)
    }
}

package com.garmevex.dictate.rules.domain.interactor

import java.io.File

/**
 * Both operations act on the attachment with the given id inside the task queue identified by
 * uuid, and run on the interactor executor.
 */
interface TaskQueueAttachmentsInteractor: Interactor<TaskQueueAttachmentsInteractor.Callback> {

    var callback: Callback?

    /**
     * Include Task Attachment
     * @param uuid The unique id of user task queue to include or disable
     * @param id The id of task attachment to include or disable
     * @param enable True to include a task attachment on included task attachments, false to disable
     */
    fun includeTaskAttachment(uuid: String, id: Int, enable: Boolean)

    /**
     * Delete Task Attachment
     * @param uuid The unique id of target user task queue
     * @param id The id of target task attachment file
     * @param taskAttachmentDirectory The target Task Attachments internal storage directory
     */
    fun deleteTaskAttachment(uuid: String, id: Int, taskAttachmentDirectory: File)

    interface Callback {

        /**
         * Completed process
         */
        fun completed()
    }
}

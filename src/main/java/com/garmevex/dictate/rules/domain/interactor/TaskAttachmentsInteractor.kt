/*
 * Contract for loading a task's attachments: loadData(taskId) starts the load, and Callback
 * receives either the list, an error, or an invalid-token notice.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment

interface TaskAttachmentsInteractor : Interactor<TaskAttachmentsInteractor.Callback> {
    var callback: Callback?

    fun loadData(taskId: Int)

    interface Callback {
        fun notifyInvalidToken()
        fun onError(error: ErrorMessage)
        fun onTaskAttachmentsLoaded(taskAttachments: List<TaskAttachment>)
    }
}

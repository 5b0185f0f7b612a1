/*
 * Contract for deleting a task attachment. Its `Callback` reports success with the attachment, a
 * failure with an ErrorMessage, or an invalid token.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment

interface DeleteTaskAttachmentInteractor : Interactor<DeleteTaskAttachmentInteractor.Callback> {

    var callback: Callback?

    fun delete(taskAttachment: TaskAttachment)

    interface Callback {
        fun onTaskAttachmentDeleted(taskAttachment: TaskAttachment)
        fun onDeleteTaskAttachmentError(errorMessage: ErrorMessage)
        fun notifyInvalidToken()
    }
}

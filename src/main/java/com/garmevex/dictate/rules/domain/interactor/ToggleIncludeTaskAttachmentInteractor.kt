package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment

/**
 * Switches the include flag of a PDF attachment. Each result passes the attachment back, and
 * errors also carry an ErrorMessage.
 */
interface ToggleIncludeTaskAttachmentInteractor : Interactor<ToggleIncludeTaskAttachmentInteractor.Callback> {

    var callback: Callback?

    /**
     * Include/Exclude a PDF TaskAttachment
     * @param taskAttachment The TaskAttachment to include/exclude
     */
    fun toggleInclude(taskAttachment: TaskAttachment)

    /**
     * notifyInvalidToken is separate from the error callback so a rejected token can lead to
     * logout.
     */
    interface Callback {

        /**
         * Notifies that the TaskAttachment was successfully updated
         * @param taskAttachment {@link TaskAttachment}
         */
        fun onTaskAttachmentUpdated(taskAttachment: TaskAttachment)

        /**
         * Error on toggle Task Attachment Include
         */
        fun onToggleIncludeTaskAttachmentError(errorMessage: ErrorMessage, taskAttachment: TaskAttachment)

        /**
         * User invalid token
         * It performs a user logout
         */
        fun notifyInvalidToken()
    }
}

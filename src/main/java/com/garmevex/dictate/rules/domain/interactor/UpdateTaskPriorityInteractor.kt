package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.ErrorMessage

/**
 * An Interface to run an Update to Tasks with a Priority updated
 */
interface UpdateTaskPriorityInteractor : Interactor<UpdateTaskPriorityInteractor.Callback> {

    /**
     * The targe taskID to update the priority
     */
    var taskId: Int

    /**
     * The target UUID to update the priority
     */
    var uuid:String

    /**
     * The Priority to assign
     */
    var priority: Int

    /**
     * Whether the priority is also updated on the server
     */
    var updateOnServer: Boolean

    /**
     * interface Callback for the object to be called when it has finished or calls for exceptions
     */
    interface Callback {
        fun onTaskPriorityUpdated(newPriority: Int)
        /**
         * A failure carries both the mapped message and a separate server error code.
         */
        fun onTaskPriorityUpdateError(errorMessage: ErrorMessage, serverErrorCode: Int)
        fun onInvalidToken()
        fun notifyException(exception: Exception)
    }
}

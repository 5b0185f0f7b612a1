/*
 * Declares task rejection: the caller sets taskId, and both callback methods report that id back.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface RejectTaskInteractor : Interactor<RejectTaskInteractor.Callback> {

    var taskId: Int

    interface Callback {
        fun onTaskRejectError(taskId: Int, errorMessage: ErrorMessage)

        fun onTaskRejected(taskId: Int)
    }
}

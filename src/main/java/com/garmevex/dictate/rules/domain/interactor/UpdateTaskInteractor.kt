/*
 * Declares the contract for a task update. Callers set taskId, uuid, value and updateTaskType.
 * Results come back through a callback that has separate success and error paths for approval and
 * for reset, plus one for an invalid token.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface UpdateTaskInteractor : Interactor<UpdateTaskInteractor.Callback> {

    interface Callback {
        fun onInvalidToken()

        fun onTaskApproval(approved: Boolean)

        fun onTaskApprovalError(error: ErrorMessage)

        fun onTaskReset(taskId: String, taskIdAtServer: Int)

        fun onTaskResetError(error: ErrorMessage)
    }

    var taskId: Int
    var uuid: String
    var value: Int
    var updateTaskType: Int
}

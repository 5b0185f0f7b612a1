/*
 * Declares sending a task back with a reason. The callbacks report success, an error paired with
 * that reason, or an invalid token.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface SendBackTaskInteractor : Interactor<SendBackTaskInteractor.Callback> {

    var taskId: Int
    var reason: String

    interface Callback {
        fun onTaskSendBack()

        fun onSendBackError(errorMessage: ErrorMessage, reason: String)
        fun onInvalidToken()
    }
}

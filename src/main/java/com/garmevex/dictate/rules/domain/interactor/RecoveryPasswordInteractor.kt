/*
 * Declares password recovery: recoveryUser supplies the email, and the callback receives an
 * optional message or an error.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface RecoveryPasswordInteractor : Interactor<RecoveryPasswordInteractor.Callback> {

    fun recoveryUser(email: String)

    interface Callback {
        fun onSuccess(message: String?)
        fun onError(errorMessage: ErrorMessage)
    }
}

/*
 * Declares password recovery by email; the view shows either an ErrorMessage or the success text.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface RecoveryPasswordPresenter {
    fun recoveryUser(email: String)
    fun attachView(view: RecoveryPasswordView)

    interface RecoveryPasswordView : View {
        fun showError(message: ErrorMessage?)
        fun showRecoverySent(message: String?)
    }
}

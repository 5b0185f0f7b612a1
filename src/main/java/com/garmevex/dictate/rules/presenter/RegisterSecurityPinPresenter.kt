/*
 * Declares registering, replacing and deleting the security PIN, with a single callback for when
 * it is updated.
 */
package com.garmevex.dictate.rules.presenter

interface RegisterSecurityPinPresenter {
    fun attachView(view: RegisterSecurityPinView?)
    fun deleteCurrentSecurityPin()
    fun updateSecurityPin(pin: String?)

    interface RegisterSecurityPinView : View {
        fun onSecurityPinUpdated()
    }
}

/*
 * Declares saving a security PIN, with a callback once it is stored.
 */
package com.garmevex.dictate.rules.domain.interactor

interface RegisterSecurityPinInteractor : Interactor<RegisterSecurityPinInteractor.Callback> {

    var securityPin: String?

    interface Callback {
        fun onSecurityPinUpdated()
    }
}

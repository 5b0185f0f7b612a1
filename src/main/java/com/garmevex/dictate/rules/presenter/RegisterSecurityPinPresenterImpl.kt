/*
 * Hands PIN changes from the view to the interactor and passes completion back. Setting and
 * deleting both assign the interactor's securityPin and run it with this presenter as the
 * callback.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.RegisterSecurityPinInteractor

class RegisterSecurityPinPresenterImpl(private val interactor: RegisterSecurityPinInteractor) :
        RegisterSecurityPinPresenter, RegisterSecurityPinInteractor.Callback {

    private var view: RegisterSecurityPinPresenter.RegisterSecurityPinView? = null

    override fun attachView(view: RegisterSecurityPinPresenter.RegisterSecurityPinView?) {
        this.view = view
    }

    override fun deleteCurrentSecurityPin() {
        // Deletion is an update to null, so it ends in the same onSecurityPinUpdated callback as a
        // new PIN.
        interactor.securityPin = null
        interactor.execute(this)
    }

    override fun onSecurityPinUpdated() {
        // If no view is attached or it is not ready, the result is dropped.
        val currentView = view ?: return
        if (currentView.ready()) {
            currentView.onSecurityPinUpdated()
        }
    }

    override fun updateSecurityPin(pin: String?) {
        interactor.securityPin = pin
        interactor.execute(this)
    }

}

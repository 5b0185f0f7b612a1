/*
 * Runs RecoveryPasswordInteractor for an email and routes its error or success message to the view
 * held in PresenterImpl.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.RecoveryPasswordInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage

class RecoveryPasswordPresenterImpl(recoveryPasswordInteractor: RecoveryPasswordInteractor) : PresenterImpl<RecoveryPasswordPresenter.RecoveryPasswordView, RecoveryPasswordInteractor>(recoveryPasswordInteractor),
        RecoveryPasswordPresenter {
    /**
     * The interactor field is nullable, so without one neither the request nor a callback happens.
     */
    override fun recoveryUser(email: String) {
        interactor?.recoveryUser(email)
        interactor?.execute(object : RecoveryPasswordInteractor.Callback {
            override fun onError(errorMessage: ErrorMessage) {
                notifyError(errorMessage)
            }

            override fun onSuccess(successMessage: String?) {
                notifyRecoverySent(successMessage)
            }
        })
    }

    override fun attachView(view: RecoveryPasswordPresenter.RecoveryPasswordView) {
        this.view = view
    }

    /**
     * Messages reach the view only when it is attached and ready; otherwise they are dropped.
     */
    private fun notifyError(message: ErrorMessage?) {
        if (view != null && view!!.ready()) view!!.showError(message)
    }

    private fun notifyRecoverySent(successMessage: String?) {
        if (view != null && view!!.ready()) view!!.showRecoverySent(successMessage)
    }
}

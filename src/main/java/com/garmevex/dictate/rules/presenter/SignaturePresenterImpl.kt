/*
 * Hands a signature file to the update interactor and reports the outcome to the attached view.
 * updateSignature stores the file on the interactor before running it, while retry reruns with
 * whichever file was stored last. Both outcomes go through notifyView, which drops them when no
 * view is attached or the view is not ready.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.UpdateUserSignatureInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage

import java.io.File

class SignaturePresenterImpl(interactor: UpdateUserSignatureInteractor) : PresenterImpl<SignaturePresenter.SignatureView, UpdateUserSignatureInteractor?>(interactor), SignaturePresenter {
    override fun attachView(view: SignaturePresenter.SignatureView) {
        this.view = view
    }

    override fun retry() {
        executeUpdateSignature()
    }

    override fun updateSignature(file: File) {
        interactor?.file = file

        executeUpdateSignature()
    }

    private fun executeUpdateSignature() {
        interactor?.execute(object : UpdateUserSignatureInteractor.Callback {
            override fun onError(errorMessage: ErrorMessage) {
                notifyView {
                    it.onSignatureUpdateError(errorMessage)
                }
            }

            override fun onUserSignatureUpdated() {
                notifyView {
                    it.onSignatureUpdateSaved()
                }
            }
        })
    }

    private fun notifyView(func: (SignaturePresenter.SignatureView) -> Unit) {
        // If the interactor is null, nothing runs and the view hears nothing.
        view?.let { if (it.ready()) func(it) }
    }
}

/*
 * Copies the token and app details into the inherited interactor, runs it, and reports the result
 * to the inherited view. invalidate clears both fields, so later update calls do nothing and
 * pending callbacks find no view.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.FirebaseTokenInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage

class FirebaseInstanceIdPresenterImpl(interactor: FirebaseTokenInteractor) :
    PresenterImpl<FirebaseInstanceIdPresenter.FirebaseIdView, FirebaseTokenInteractor>(interactor),
    FirebaseInstanceIdPresenter {

    override fun invalidate() {
        view = null
        interactor = null
    }

    override fun update(applicationName: String, token: String, appFileSize: Long, systemVersion: String) {
        interactor?.apply {
            this.applicationName = applicationName
            this.firebaseToken = token
            this.appFileSize = appFileSize
            this.systemVersion = systemVersion
        }
        interactor?.execute(object : FirebaseTokenInteractor.Callback {

            override fun onTokenUpdated() {
                view?.updated()
            }

            // Every error is shown as no user found, whatever the message says.
            override fun onTokenUpdatedError(message: ErrorMessage?) {
                view?.showNoUserFound()
            }
        })
    }
}

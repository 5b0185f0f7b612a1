/*
 * Saves a contact mail address. updateContactMail stores the address on the interactor and then
 * executes it, while retry executes again without setting an address, so it reuses the one last
 * stored. Both callbacks reach the view only through notifyView, which drops them when no ready
 * view is attached.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.UpdateUserContactEmailInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage

class ContactMailPresenterImpl(
        interactor: UpdateUserContactEmailInteractor
) : PresenterImpl<ContactMailPresenter.ContactMailView, UpdateUserContactEmailInteractor>(interactor), ContactMailPresenter {

    override fun attachView(view: ContactMailPresenter.ContactMailView) {
        this.view = view
    }

    override fun retry() {
        // Sends whatever address the interactor already holds from the last updateContactMail
        // call.
        executeUpdateContactMail()
    }


    override fun updateContactMail(mailAddress: String) {
        // With a null interactor, this step and executeUpdateContactMail both do nothing.
        interactor?.also {
            it.setContactEmail(mailAddress)
        }
        executeUpdateContactMail()
    }

    private fun executeUpdateContactMail() {
        interactor?.also {
            it.execute(object : UpdateUserContactEmailInteractor.Callback {
                override fun onUserContactEmailUpdated() = notifyView { onUserContactMailSaved() }

                override fun onError(errorMessage: ErrorMessage) = notifyView { onUserContactMailUpdateError(errorMessage) }
            })
        }
    }

    // Runs the block only on an attached view that is ready.
    private inline fun notifyView(block: ContactMailPresenter.ContactMailView.() -> Unit) {
        // A local copy lets the null check smart-cast the mutable view property.
        val currentView = view
        if (currentView != null && currentView.ready()) {
            currentView.block()
        }
    }
}

/*
 * Presenter for signing in. requestAuth builds the user on the interactor, runs it, and passes
 * each callback to the view through notifyView, which skips the call unless a view is attached and
 * ready. When the user is saved, the user, password and flags are cached in fields, and the view
 * is told the user is loaded, with pending true if a contact mail or signature step is still owed.
 * goToNextScreen then handles those flags one per call, contact mail first, then signature, and
 * ends with a user-loaded call where pending is false.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.AuthInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.helper.AuthField

class AuthPresenterImpl(
        interactor: AuthInteractor
) : PresenterImpl<AuthPresenter.AuthView, AuthInteractor>(interactor), AuthPresenter {
    /**
     * Holds -1 until onUserSaved stores the value from the callback.
     */
    private var _approvalCount: Int = -1
    private var _approvalEnabled: Boolean = false
    private var _contactMailRequested: Boolean = false
    private var _draftEnabled: Boolean = false
    private var _fromBiometric: Boolean = false
    private var _intercomHMAC: String = ""
    private var _monitor: Boolean = false
    private var _password: String = ""
    private var _signatureRequested: Boolean = false
    /**
     * This is set only in onUserSaved, and notifyUserLoaded reads it when the view is ready.
     * Reading it before a successful auth throws, because it is a lateinit property that was never
     * set.
     */
    private lateinit var _user: User

    override fun attachView(view: AuthPresenter.AuthView) {
        this.view = view
    }

    /**
     * Each branch clears its own flag before showing its screen, so calls step forward. For
     * example, with both flags true, the first call shows contact mail, the second shows
     * signature, and the third calls onUserLoaded with pending false.
     */
    override fun goToNextScreen() {
        when {
            _contactMailRequested -> {
                _contactMailRequested = false
                notifyView { showContactMailFragment() }
            }
            _signatureRequested -> {
                _signatureRequested = false
                notifyView { showSignatureFragment() }
            }
            else -> notifyUserLoaded(false)
        }
    }

    override fun onEulaAccepted() {
        interactor?.acceptEula()
    }

    override fun onEulaRejected() {
        interactor?.rejectEula()
    }

    override fun requestAuth(
            email: String,
            password: String,
            pushToken: String,
            applicationName: String,
            fromBiometric: Boolean
    ) {
        interactor?.let { myInteractor ->
            myInteractor.buildUser(email, password, pushToken, applicationName)
            myInteractor.execute(object : AuthInteractor.Callback {

                // Each callback forwards to a private notify method of the outer presenter, so
                // every view update passes the ready check in notifyView.
                override fun notifyRetry(attempt: Int) = this@AuthPresenterImpl.notifyRetry(attempt)

                override fun notifyWaitingNetwork() = this@AuthPresenterImpl.notifyWaitingNetwork()

                // fromBiometric is captured from the requestAuth call, so errors report how this
                // attempt was started.
                override fun onError(errorMessage: ErrorMessage) = this@AuthPresenterImpl.notifyError(errorMessage, fromBiometric)

                // The invalidField argument is dropped, so the view only hears that some field is
                // invalid.
                override fun onInvalidFields(invalidField: AuthField) = this@AuthPresenterImpl.notifyInvalidFields()

                override fun onNoUser() = this@AuthPresenterImpl.notifyNoUser()

                override fun onUserSaved(
                        user: User,
                        intercomHMAC: String,
                        draftEnabled: Boolean,
                        approvalEnabled: Boolean,
                        approvalCount: Int,
                        monitor: Boolean,
                        contactMailRequested: Boolean,
                        signatureRequested: Boolean
                ) {
                    this@AuthPresenterImpl._user = user
                    // The password comes from the requestAuth argument, not the callback, so the
                    // view gets back exactly what was typed.
                    this@AuthPresenterImpl._password = password
                    this@AuthPresenterImpl._intercomHMAC = intercomHMAC
                    this@AuthPresenterImpl._draftEnabled = draftEnabled
                    this@AuthPresenterImpl._approvalEnabled = approvalEnabled
                    this@AuthPresenterImpl._approvalCount = approvalCount
                    this@AuthPresenterImpl._monitor = monitor
                    this@AuthPresenterImpl._fromBiometric = fromBiometric
                    this@AuthPresenterImpl._contactMailRequested = contactMailRequested
                    this@AuthPresenterImpl._signatureRequested = signatureRequested

                    // pending is true while either follow-up screen is still owed; goToNextScreen
                    // consumes the flags later.
                    this@AuthPresenterImpl.notifyUserLoaded(this@AuthPresenterImpl._contactMailRequested || this@AuthPresenterImpl._signatureRequested)
                }

                override fun requestEula() = this@AuthPresenterImpl.requestEula()
            })
        }
    }

    // Runs the block only on an attached view that is ready.
    private inline fun notifyView(block: AuthPresenter.AuthView.() -> Unit) {
        // Copying the property into a local lets the null check smart-cast it, since a mutable
        // property cannot be smart-cast directly.
        val currentView = view
        if (currentView != null && currentView.ready()) {
            currentView.block()
        }
    }

    private fun notifyError(
            message: ErrorMessage,
            fromBiometric: Boolean
    ) = notifyView { showError(message, fromBiometric) }

    private fun notifyInvalidFields() = notifyView { showInvalidField() }

    private fun notifyNoUser() = notifyView { showNoUser() }

    /**
     * Inside the block, notifyRetry resolves to the AuthView member through the lambda's receiver,
     * not to this private method, so there is no recursion.
     */
    private fun notifyRetry(attempt: Int) = notifyView { notifyRetry(attempt) }

    /**
     * Only pending comes from the caller; every other argument is read from the fields cached in
     * onUserSaved.
     */
    private fun notifyUserLoaded(pending: Boolean) = notifyView {
        onUserLoaded(
                _user,
                _password,
                _intercomHMAC,
                _draftEnabled,
                _approvalEnabled,
                _approvalCount,
                _monitor,
                _fromBiometric,
                pending
        )
    }

    /**
     * Like notifyRetry, this calls the view's method of the same name through the block's
     * receiver.
     */
    private fun notifyWaitingNetwork() = notifyView { notifyWaitingNetwork() }

    private fun requestEula() = notifyView { showEulaFragment() }
}

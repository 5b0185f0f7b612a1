/*
 * Declares the contract for the sign-in flow. The view passes account number, folder, PIN, device
 * id and a feedback flag to requestAuth, then reports whether the EULA was accepted or rejected.
 * In return, the presenter drives the view through signature, contact mail and EULA screens, and
 * delivers the loaded user with its account settings, such as maximum recording time and patient
 * requirement. It also signals errors, invalid fields, a missing user, waiting for network and
 * retry countdowns.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User

interface AuthPresenter {
    fun attachView(view: AuthView)
    fun requestAuth(
            accountNumber: String,
            folder: String,
            userPin: String,
            deviceId: String,
            isFeedback: Boolean
    )
    fun onEulaAccepted()
    fun onEulaRejected()
    fun goToNextScreen()

    interface AuthView : View {
        fun showSignatureFragment()
        fun showContactMailFragment()
        fun showEulaFragment()
        fun onUserLoaded(
                user: User,
                accountNumber: String,
                folder: String,
                isNewAccount: Boolean,
                isSignatureRequired: Boolean,
                maxRecordingTime: Int,
                isPatientRequired: Boolean,
                intuitiveRedactionOn: Boolean,
                intuitiveTranscodeOn: Boolean
        )
        fun showError(error: ErrorMessage, delayed: Boolean)
        fun showInvalidField()
        fun showNoUser()
        fun notifyWaitingNetwork()
        fun notifyRetry(countdown: Int)
    }
}

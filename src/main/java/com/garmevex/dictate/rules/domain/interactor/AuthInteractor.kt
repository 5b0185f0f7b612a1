package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.helper.AuthField

/**
 * Authentication interactor used for sign in and registration.
 */
interface AuthInteractor : Interactor<AuthInteractor.Callback> {

    /**
     * Callback for interactor.
     */
    interface Callback {
        /**
         * Notify after user is sign in such as USER has been
         * save into DB and relative network calls have been done.
         */
        fun onUserSaved(
            user: User, token: String,
            isFirstLogin: Boolean,
            isDemoOrSubscribed: Boolean,
            leftDays: Int,
            isPremium:Boolean,
            isTrial:Boolean,
            isSubscribed:Boolean)

        /**
         * Notify when sign in error occur such as invalid input.
         */
        fun onInvalidFields(field: AuthField)

        /**
         * Notify when sign in error occur.
         */
        fun onError(message: ErrorMessage)

        /**
         * Notify when there is no un-synced [User].
         */
        fun onNoUser()

        /**
         * Notify about a retry with its progress.
         */
        fun notifyRetry(retryProgress: Int)

        /**
         * Notify waiting network connected.
         */
        fun notifyWaitingNetwork()

        /**
         * Asks the UI to show the EULA; the answer is expected through acceptEula or rejectEula.
         */
        fun requestEula()
    }

    /**
     * Build and store [User] into memory, if success,
     * register user and update local database. Key parameter
     * is optional, it can save as "" if null.
     */
    fun buildUser(name: String, email: String, password: String, key: String)

    /**
     * Reply to Callback.requestEula when the user agrees.
     */
    fun acceptEula()

    /**
     * Reply to Callback.requestEula when the user declines.
     */
    fun rejectEula()
}

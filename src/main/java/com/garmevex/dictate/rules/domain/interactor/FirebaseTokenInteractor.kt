/*
 * Contract for sending the Firebase token with app and device details; an error callback may carry
 * no message.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface FirebaseTokenInteractor : Interactor<FirebaseTokenInteractor.Callback> {

    interface Callback {
        fun onTokenUpdated()
        fun onTokenUpdatedError(message: ErrorMessage? = null)
    }

    var firebaseToken: String
    var applicationName: String
    var systemVersion: String
    var appFileSize: Long
}

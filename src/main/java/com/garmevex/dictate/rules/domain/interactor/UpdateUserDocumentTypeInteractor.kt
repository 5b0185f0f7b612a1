/*
 * Declares an interactor whose callers set a document type id along with app and system details
 * and an optional push token. It reports success, an error, or an invalid token.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface UpdateUserDocumentTypeInteractor : Interactor<UpdateUserDocumentTypeInteractor.Callback> {

    interface Callback {
        fun onDocumentTypeUpdated()
        fun onError(message: ErrorMessage)
        fun onInvalidToken()
    }

    var appFileSize: Long

    var appVersionValue: String

    var applicationName: String

    var documentTypeId: Int

    var pushToken: String?

    var systemVersion: String

}

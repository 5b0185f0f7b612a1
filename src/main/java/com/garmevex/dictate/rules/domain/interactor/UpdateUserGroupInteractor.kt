/*
 * Declares the inputs a group-update interactor takes before it runs and the callback it reports
 * through: an error, an invalid token or a finished document-type sync.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface UpdateUserGroupInteractor : Interactor<UpdateUserGroupInteractor.Callback> {
    var groupId: Int

    var applicationName: String

    var appVersionValue: String

    var pushToken: String?

    var appFileSize: Long

    var systemVersion: String

    interface Callback {
        fun onError(message: ErrorMessage)

        fun onInvalidToken()

        fun onDocumentTypeSyncFinished()
    }
}

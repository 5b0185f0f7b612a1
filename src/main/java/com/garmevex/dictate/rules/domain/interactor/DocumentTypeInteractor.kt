/*
 * Declares an interactor that syncs document types for groupId and reports completion, an
 * ErrorMessage or an invalid token.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface DocumentTypeInteractor : Interactor<DocumentTypeInteractor.Callback> {
    var groupId: Int

    interface Callback {
        fun onSyncFinished()
        fun onError(error: ErrorMessage)
        fun onInvalidToken()
    }
}

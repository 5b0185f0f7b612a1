/*
 * Callback contract for a group interactor: an error with a message, an invalid token, or a
 * finished sync.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface GroupInteractor : Interactor<GroupInteractor.Callback> {

    interface Callback {

        fun onError(message: ErrorMessage)
        fun onInvalidToken()
        fun onSyncFinished()

    }

}

/*
 * Interactor contract with a mutable removeSecurityPin flag and a callback reporting either
 * completed invalidation or an ErrorMessage.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface InvalidateUserInteractor : Interactor<InvalidateUserInteractor.Callback> {

    var removeSecurityPin: Boolean

    interface Callback {
        fun onUserInvalidated()
        fun onUserInvalidateError(error: ErrorMessage)
    }
}

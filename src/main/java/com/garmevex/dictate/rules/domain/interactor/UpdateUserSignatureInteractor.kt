/*
 * Declares an interactor holding an optional `File`, whose callback reports either the signature
 * update or an `ErrorMessage`.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import java.io.File

interface UpdateUserSignatureInteractor: Interactor<UpdateUserSignatureInteractor.Callback> {

    var file: File?

    interface Callback {
        fun onUserSignatureUpdated()
        fun onError(message: ErrorMessage)
    }
}

/*
 * Contract for saving a signature image file, with view callbacks for success or an error message,
 * and a retry call.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import java.io.File

interface SignaturePresenter {

    interface SignatureView : View {
        fun onSignatureUpdateSaved()
        fun onSignatureUpdateError(errorMessage: ErrorMessage)
    }

    fun attachView(view: SignatureView)

    fun retry()

    fun updateSignature(file: File)

}

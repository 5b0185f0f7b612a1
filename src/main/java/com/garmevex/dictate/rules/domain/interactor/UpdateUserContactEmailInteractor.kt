/*
 * Declares an interactor that holds a contact email through get/set methods and reports either an
 * error message or a completed update.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface UpdateUserContactEmailInteractor : Interactor<UpdateUserContactEmailInteractor.Callback> {

    interface Callback {
        fun onError(message: ErrorMessage)
        fun onUserContactEmailUpdated()
    }

    fun getContactEmail(): String

    fun setContactEmail(value: String)

}

/*
 * Contract for saving a user's contact mail, where the view hears either that it was saved or an
 * error, and retry sends the request again.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface ContactMailPresenter {

    fun attachView(view: ContactMailView)

    fun updateContactMail(mailAddress: String)

    fun retry()

    interface ContactMailView : View {

        fun onUserContactMailSaved()

        fun onUserContactMailUpdateError(error: ErrorMessage)
    }
}

/*
 * Declares an interactor that updates a Subject identified by uuid and reports plain success or
 * failure.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.Subject

interface UpdateSubjectInteractor : Interactor<UpdateSubjectInteractor.Callback> {
    var subject: Subject?
    var uuid: String

    interface Callback {
        fun onSuccess()
        fun onError()
    }
}

/*
 * Declares a subject lookup task whose settable fields give list type, paging, search, history and
 * date options, with results reported as a ListCount or an ErrorMessage.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.SubjectHistorySettings
import java.util.Date

interface SubjectInteractor : Interactor<SubjectInteractor.Callback> {
    interface Callback {
        fun onSuccess(listCount: ListCount)
        fun onError(errorMessage: ErrorMessage)
    }

    var listType: String?
    var allSubjects: Boolean
    /**
     * Works together with searchPage to page through the results.
     */
    var searchLimit: Int
    var searchPage: Int
    var searchQuery: String
    var subjectHistoryEnabled: Boolean
    var subjectHistorySettings: SubjectHistorySettings?
    var dateFilter: Date?
}

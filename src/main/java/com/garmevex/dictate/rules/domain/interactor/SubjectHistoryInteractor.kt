/*
 * Declares a task that handles a queued recording's subject and then reports completion.
 */
package com.garmevex.dictate.rules.domain.interactor

interface SubjectHistoryInteractor : Interactor<SubjectHistoryInteractor.Callback> {
    interface Callback {
        fun completed()
    }
    fun addSubjectHistory(uuid: String, subjectHistoryEnabled: Boolean)
}

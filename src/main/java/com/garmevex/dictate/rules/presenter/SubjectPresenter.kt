/*
 * Declares the subject-list presenter and its view. The presenter holds two lists: a schedule list
 * that is filtered by a query and a search list that is loaded page by page. The view is told
 * about loading, results, empty results, errors, updates and an invalid token.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.SubjectHistorySettings

interface SubjectPresenter {
    var uuid: String
    var scheduleQuery: String
    var searchQuery: String
    val subjectTypes: List<String>
    val scheduleSubjects: List<Subject>
    val searchSubjects: List<Subject>
    val searchSubjectsLoading: Boolean
    val scheduleSubjectsLoading: Boolean
    val searchSubjectsCount: Int
    val searchSubjectsPage: Int

    fun attachView(view: SubjectsView)
    fun getSubject(idHash: Int): Subject?
    fun findAllSubjects(refresh: Boolean, subjectHistorySettings: SubjectHistorySettings)
    fun findScheduleSubjects(
        refresh: Boolean,
        subjectHistorySettings: SubjectHistorySettings,
        filters: ScheduleSubjectFilters
    )
    /**
     * When search is true, only the query is stored for the next paged load; otherwise the
     * schedule list is filtered at once.
     */
    fun searchSubject(
        text: String,
        search: Boolean,
        subjectHistorySettings: SubjectHistorySettings,
        filters: ScheduleSubjectFilters? = null
    )

    fun invalidateSearch(search: Boolean)
    fun updateSubject(subject: Subject?)
    /**
     * An idHash of 0 clears the subject, and any other value is looked up through getSubject.
     */
    fun updateSubject(idHash: Int)
    fun currentSubject(): Subject?

    interface SubjectsView : View {
        fun showLoading(loading: Boolean)
        // The search flag tells which list is meant: true for the search list, false for the
        // schedule list.
        fun showError(errorMessage: ErrorMessage, search: Boolean)
        fun notifySubjectUpdated(subject: Subject?)
        fun showSubjectResults(search: Boolean)
        fun notifyEmptyResults(search: Boolean)
        fun notifyInvalidToken()
    }
}

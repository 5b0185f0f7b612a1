/*
 * Keeps two subject lists for one view and updates a selected subject. The schedule list comes
 * from one interactor and is filtered locally by query and patient type. The search list comes
 * from another interactor in pages of SEARCH_LIMIT rows. Each load sets a loading flag, configures
 * its interactor, and in the callback updates state and informs the view through notifyView.
 * notifyView skips the call when no view is attached or the view is not ready. Selection goes
 * through a third interactor together with the stored uuid, and currentSubject reads the subject
 * back from a Realm task queue.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.ListCount
import com.garmevex.dictate.rules.domain.interactor.SubjectInteractor
import com.garmevex.dictate.rules.domain.interactor.UpdateSubjectInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.SubjectHistorySettings
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.helper.FusedPatientFilter

import io.realm.Realm

import java.util.Date

class SubjectPresenterImpl(
    private val scheduleSubjectInteractor: SubjectInteractor,
    private val searchSubjectInteractor: SubjectInteractor,
    private val updateSubjectInteractor: UpdateSubjectInteractor
): SubjectPresenter {

    /**
     * Page size sent as searchLimit with each search load.
     */
    private val SEARCH_LIMIT = 10

    internal var view: SubjectPresenter.SubjectsView? = null

    private var _scheduleSubjectsLoading: Boolean = false
    private var _searchSubjectsLoading: Boolean = false

    /**
     * Holds the last full schedule result; the filtered list is what scheduleSubjects exposes, and
     * it is reset to this list when the query is cleared.
     */
    private var _rawScheduleSubjects: List<Subject> = listOf()
    private var _filteredScheduleSubjects: List<Subject> = listOf()
    /**
     * Grows across schedule loads and is never cleared, so types from earlier dates stay listed.
     */
    private val _subjectTypes = mutableListOf<String>()
    private var _scheduleQuery = ""

    private var _searchSubjects: MutableList<Subject> = mutableListOf()
    /**
     * A count of -1 means the total is unknown and turns off the end-of-list check in
     * findAllSubjects. A page of -1 makes the first non-refresh load ask for page 0.
     */
    private var _searchSubjectsCount = -1
    private var _searchSubjectsPage = -1
    private var _searchQuery: String = ""

    private var _uuid: String = ""

    override var uuid: String
        get() = _uuid
        set(value) { _uuid = value }

    override var scheduleQuery: String
        get() = _scheduleQuery
        set(value) { _scheduleQuery = value }

    override var searchQuery: String
        get() = _searchQuery
        set(value) { _searchQuery = value }

    override val subjectTypes: List<String>
        get() = _subjectTypes

    override val scheduleSubjects: List<Subject>
        get() = _filteredScheduleSubjects

    override val scheduleSubjectsLoading: Boolean
        get() = _scheduleSubjectsLoading

    override val searchSubjects: List<Subject>
        get() = _searchSubjects

    override val searchSubjectsLoading: Boolean
        get() = _searchSubjectsLoading

    override val searchSubjectsCount: Int
        get() = _searchSubjectsCount

    override val searchSubjectsPage: Int
        get() = _searchSubjectsPage

    override fun attachView(view: SubjectPresenter.SubjectsView) {
        this.view = view
    }

    /**
     * Matches on hashCode, checking the schedule list before the search list, and returns null
     * when neither list has a match.
     */
    override fun getSubject(idHash: Int): Subject? {
        return _rawScheduleSubjects.find { it.hashCode() == idHash } ?:_searchSubjects.find { it.hashCode() == idHash }
    }

    /**
     * A refresh resets the count to -1 so the end-of-list guard below cannot stop it. For example,
     * with a count of 23 and 23 rows loaded, a non-refresh call returns early, but a refresh goes
     * on to reload page 0.
     */
    override fun findAllSubjects(refresh: Boolean, subjectHistorySettings: SubjectHistorySettings) {
        if (refresh) {
            _searchSubjectsCount = -1

            notifyLoading(true)
        }

        if (_searchSubjects.size >= _searchSubjectsCount && _searchSubjectsCount != -1) {
            return
        }

        // Saved so a failed load can roll the page back. For example, if page 3 fails, the page
        // returns to 2 and the next call asks for page 3 again.
        val previousPage = _searchSubjectsPage
        _searchSubjectsPage = if (refresh) 0 else _searchSubjectsPage + 1
        _searchSubjectsLoading = true

        with(searchSubjectInteractor) {
            this.searchPage = _searchSubjectsPage
            this.searchQuery = _searchQuery
            this.allSubjects = true
            this.searchLimit = SEARCH_LIMIT
            this.subjectHistoryEnabled = subjectHistorySettings.enabled()
            this.subjectHistorySettings = subjectHistorySettings
            execute(object : SubjectInteractor.Callback {
                override fun onSuccess(result: ListCount) {
                    _searchSubjectsLoading = false
                    _searchSubjectsCount = result.count

                    if (refresh) {
                        // The old rows are dropped only when the refreshed page arrives, so they
                        // stay in place while loading and after a failure.
                        _searchSubjects = mutableListOf()
                    }

                    _searchSubjects.addAll(result.rows)

                    notifySubjectLoaded(true)

                    // An empty result is reported only when the server total is also 0.
                    if (_searchSubjects.size == 0 && _searchSubjectsCount == 0) {
                        notifyEmptyResult(true)
                    }
                }

                override fun onError(errorMessage: ErrorMessage) {
                    _searchSubjectsLoading = false
                    _searchSubjectsPage = previousPage

                    // A 401 error is reported as an invalid token instead of as an error.
                    if (errorMessage.code == 401) {
                        notifyInvalidToken()

                        return
                    }

                    notifyError(errorMessage, true)
                }
            })
        }
    }

    override fun findScheduleSubjects(
        refresh: Boolean,
        subjectHistorySettings: SubjectHistorySettings,
        filters: ScheduleSubjectFilters
    ) {
        if (refresh) {
            notifyLoading(false)
        }

        _scheduleSubjectsLoading = true

        with(scheduleSubjectInteractor) {
            // With no date in the filters, the schedule loads for the current moment.
            this.dateFilter = filters.date ?: Date()
            this.listType = filters.listType
            this.allSubjects = false
            this.subjectHistoryEnabled = subjectHistorySettings.enabled()
            this.subjectHistorySettings = subjectHistorySettings
            execute(object : SubjectInteractor.Callback {
                override fun onSuccess(result: ListCount) {
                    _scheduleSubjectsLoading = false
                    // Both lists are replaced by the new rows; any active query or patient-type
                    // filter is applied again below.
                    _rawScheduleSubjects = result.rows
                    _filteredScheduleSubjects = _rawScheduleSubjects

                    updateSubjectTypes(result.rows)
                    notifySubjectLoaded(false)

                    if (_rawScheduleSubjects.isEmpty()) {
                        notifyEmptyResult(false)
                    }

                    // Filtering runs asynchronously, so the view first receives the unfiltered
                    // rows and then the filtered ones later.
                    if (scheduleQuery.isNotEmpty() || filters.patientType != null) {
                        filterSubjectsIfNeeded(scheduleQuery, filters)
                    }
                }

                override fun onError(errorMessage: ErrorMessage) {
                    // Unlike the search load, a failed schedule load keeps the lists it already
                    // had, because there is no page to roll back.
                    _scheduleSubjectsLoading = false

                    if (errorMessage.code == 401) {
                        notifyInvalidToken()

                        return
                    }

                    notifyError(errorMessage, false)
                }
            })
        }
    }

    override fun searchSubject(
        text: String,
        search: Boolean,
        subjectHistorySettings: SubjectHistorySettings,
        filters: ScheduleSubjectFilters?
    ) {
        // Only the query is stored here; it takes effect on the next findAllSubjects call.
        if (search) {
            _searchQuery = text

            return
        }

        _scheduleQuery = text

        // An empty query restores the full list without notifying the view.
        if (text.isEmpty()) {
            _filteredScheduleSubjects = _rawScheduleSubjects

            return
        }

        filterSubjectsIfNeeded(text, filters)
    }

    override fun invalidateSearch(search: Boolean) {
        if (search) {
            _searchQuery = ""
            _searchSubjects = mutableListOf()

            // Clearing the search shows the now-empty list and then marks it as empty.
            notifySubjectLoaded(true)
            notifyEmptyResult(true)
        } else {
            _scheduleQuery = ""
            _filteredScheduleSubjects = _rawScheduleSubjects
        }
    }

    /**
     * Success reports the subject that was sent, and failure reports null, which is the same value
     * the view gets when the subject is cleared.
     */
    override fun updateSubject(subject: Subject?) {
        with(updateSubjectInteractor) {
            this.uuid = _uuid
            this.subject = subject
            execute(object : UpdateSubjectInteractor.Callback {
                override fun onSuccess() {
                    notifySubjectUpdated(subject)
                }

                override fun onError() {
                    notifySubjectUpdated(null)
                }
            })
        }
    }

    override fun updateSubject(idHash: Int) {
        if (idHash == 0) {
            updateSubject(null)

            return
        }

        // A hash that matches no loaded subject does nothing.
        getSubject(idHash)?.let {
            updateSubject(it)
        }
    }

    /**
     * Opens the default Realm and closes it in finally. On any exception it logs the error and
     * returns null.
     */
    override fun currentSubject(): Subject? {
        var subject: Subject? = null

        try {
            with(Realm.getDefaultInstance()) {
                try {
                    getTaskQueue(this, _uuid)?.run {
                        this.subject?.let {
                            // copyFromRealm makes a detached copy, which stays usable after the
                            // Realm is closed.
                            subject = this@with.copyFromRealm(it)
                        }
                    }
                } finally {
                    close()
                }
            }
        } catch (ex: Exception) {
            LoggerDelegate.emitter?.invoke(ex)
        }

        return subject
    }

    /**
     * A success with a null value is treated as an empty list. A failure empties the filtered list
     * and reports empty results instead of showing results.
     */
    private fun filterSubjectsIfNeeded(text: String, filters: ScheduleSubjectFilters?) {
        FusedPatientFilter.filterSubjectIfNeededAsync(text, filters?.patientType, _rawScheduleSubjects) {
            if (it.isSuccess) {
                _filteredScheduleSubjects = it.getOrNull() ?: emptyList()
                notifySubjectLoaded(false)
            }

            it.exceptionOrNull()?.let {
                _filteredScheduleSubjects = listOf()
                notifyEmptyResult(false)
            }
        }
    }

    /**
     * Null statuses are dropped, and blank or already-known statuses are skipped, so the list
     * keeps the order in which each type first appeared.
     */
    private fun updateSubjectTypes(subjects: List<Subject>) {
        val subjectTypes = subjects.mapNotNull { it.patientStatus }

        subjectTypes.forEach {
            if (!_subjectTypes.contains(it) && !it.isBlank()) {
                _subjectTypes.add(it)
            }
        }
    }

    private fun notifyEmptyResult(search: Boolean) {
        notifyView {
            it.notifyEmptyResults(search)
        }
    }

    private fun notifyError(errorMessage: ErrorMessage, search: Boolean) {
        notifyView {
            it.showError(errorMessage, search)
        }
    }

    private fun notifyInvalidToken() {
        notifyView {
            it.notifyInvalidToken()
        }
    }

    private fun notifyLoading(loading: Boolean) {
        notifyView {
            it.showLoading(loading)
        }
    }

    private fun notifySubjectLoaded(search: Boolean) {
        notifyView {
            it.showSubjectResults(search)
        }
    }

    private fun notifySubjectUpdated(subject: Subject?) {
        notifyView {
            it.notifySubjectUpdated(subject)
        }
    }

    private fun notifyView(func: (view: SubjectPresenter.SubjectsView) -> Unit) {
        view?.let {
            if (it.ready()) {
                func(it)
            }
        }
    }
}

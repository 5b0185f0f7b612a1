package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.model.Subject

/**
 * Presenter interface for the remember subjects feature.
 */
interface RememberSubjectsPresenter {

    interface RememberSubjectView : View
    /**
     * Method to attach a view to this presenter.
     * @param view a view which should be an implementation of RememberSubjectView.
     */
    fun attachView(view: RememberSubjectView)

    fun rememberSubjectsEnabled(): Boolean

    /**
     * Returns detached copies, or an empty list when no valid user is found.
     */
    fun findLastSubjects(): List<Subject>

}

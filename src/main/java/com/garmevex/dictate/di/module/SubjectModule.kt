/*
 * This Dagger module serves the subject screen: it binds the subject presenter, the update
 * interactor, and two SubjectInteractor keys that both resolve to SubjectInteractorImpl.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.rules.domain.interactor.SubjectInteractor
import com.garmevex.dictate.rules.domain.interactor.SubjectInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.UpdateSubjectInteractor
import com.garmevex.dictate.rules.domain.interactor.UpdateSubjectInteractorImpl
import com.garmevex.dictate.rules.presenter.SubjectPresenter
import com.garmevex.dictate.rules.presenter.SubjectPresenterImpl
import dagger.Module
import dagger.Provides
import javax.inject.Named

@Module
class SubjectModule {
    @Provides
    fun provideSubjectInteractor(subjectInteractor: SubjectInteractorImpl): SubjectInteractor = subjectInteractor

    @Provides
    @Named("subjectHistory")
    fun provideSubjectHistoryInteractor(subjectInteractor: SubjectInteractorImpl): SubjectInteractor = subjectInteractor

    @Provides
    fun provideSubjectPresenter(subjectPresenter: SubjectPresenterImpl): SubjectPresenter = subjectPresenter

    @Provides
    fun provideUpdateSubjectInteractor(updateSubjectInteractor: UpdateSubjectInteractorImpl): UpdateSubjectInteractor = updateSubjectInteractor
}

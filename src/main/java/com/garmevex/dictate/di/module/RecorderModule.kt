/*
 * This Dagger module exposes the recorder's presenter and eight interactors by their interface
 * types: saving drafts, subject history, subject updates, creating, deleting and updating task
 * queues, and inserting and finishing layers. Every method returns its argument unchanged, so
 * RecorderPresenterImpl and the interactor Impls get their own dependencies from Dagger and can in
 * turn request these interfaces. This module sets no scope.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.rules.domain.interactor.CreateTaskQueueInteractor
import com.garmevex.dictate.rules.domain.interactor.CreateTaskQueueInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskQueueInteractor
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskQueueInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.FinishLayerInteractor
import com.garmevex.dictate.rules.domain.interactor.FinishLayerInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.InsertLayerInteractor
import com.garmevex.dictate.rules.domain.interactor.InsertLayerInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.SaveDraftTaskQueueInteractor
import com.garmevex.dictate.rules.domain.interactor.SaveDraftTaskQueueInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.SubjectHistoryInteractor
import com.garmevex.dictate.rules.domain.interactor.SubjectHistoryInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.UpdateSubjectInteractor
import com.garmevex.dictate.rules.domain.interactor.UpdateSubjectInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskQueueInteractor
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskQueueInteractorImpl
import com.garmevex.dictate.rules.presenter.RecorderPresenter
import com.garmevex.dictate.rules.presenter.RecorderPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class RecorderModule {
    @Provides
    fun provideSaveDraftTaskQueueInteractor(saveDraftTaskQueueInteractorImpl: SaveDraftTaskQueueInteractorImpl):
            SaveDraftTaskQueueInteractor =
        saveDraftTaskQueueInteractorImpl

    /**
     * This binds the SubjectHistoryInteractor type, which is a separate key from the
     * SubjectInteractor named subjectHistory in SubjectModule.
     */
    @Provides
    fun provideSubjectHistoryInteractor(subjectHistoryInteractorImpl: SubjectHistoryInteractorImpl):
            SubjectHistoryInteractor =
        subjectHistoryInteractorImpl

    /**
     * SubjectModule also provides UpdateSubjectInteractor, so a component that installs both
     * modules gets a duplicate-binding error from Dagger.
     */
    @Provides
    fun provideUpdateSubjectInteractor(updateSubjectInteractor: UpdateSubjectInteractorImpl):
            UpdateSubjectInteractor =
        updateSubjectInteractor

    @Provides
    fun provideCreateTaskQueueInteractor(createTaskQueueInteractor: CreateTaskQueueInteractorImpl):
            CreateTaskQueueInteractor =
        createTaskQueueInteractor

    /**
     * TaskPriorityModule also provides DeleteTaskQueueInteractor, so installing both modules in
     * one component makes Dagger report a duplicate binding.
     */
    @Provides
    fun provideDeleteTaskQueueInteractor(deleteTaskQueueInteractor: DeleteTaskQueueInteractorImpl):
            DeleteTaskQueueInteractor =
        deleteTaskQueueInteractor

    @Provides
    fun provideUpdateTaskQueueInteractor(updateTaskQueueInteractor: UpdateTaskQueueInteractorImpl):
            UpdateTaskQueueInteractor =
        updateTaskQueueInteractor

    @Provides
    fun provideInsertLayerInteractor(insertLayerInteractor: InsertLayerInteractorImpl):
            InsertLayerInteractor =
        insertLayerInteractor

    @Provides
    fun provideFinishLayerInteractor(finishLayerInteractor: FinishLayerInteractorImpl):
            FinishLayerInteractor =
        finishLayerInteractor

    /**
     * Code that asks for RecorderPresenter receives the RecorderPresenterImpl that Dagger builds,
     * with all of its constructor dependencies resolved first.
     */
    @Provides
    fun provideRecorderPresenter(recorderPresenterImpl: RecorderPresenterImpl):
            RecorderPresenter =
        recorderPresenterImpl
}

/*
 * Binds the task-editor interactor and presenter interfaces to their implementations. Both methods
 * only return the instance Dagger constructed, so this module does no setup of those objects.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.rules.domain.interactor.TaskEditorInteractor
import com.garmevex.dictate.rules.domain.interactor.TaskEditorInteractorImpl
import com.garmevex.dictate.rules.presenter.TaskEditorPresenter
import com.garmevex.dictate.rules.presenter.TaskEditorPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class TaskEditorModule  {

    @Provides
    fun provideTaskEditorInteractor(taskEditorInteractor: TaskEditorInteractorImpl): TaskEditorInteractor {
        return taskEditorInteractor
    }

    @Provides
    fun provideTaskEditorPresenter(taskEditorPresenter: TaskEditorPresenterImpl): TaskEditorPresenter {
        return taskEditorPresenter
    }
}

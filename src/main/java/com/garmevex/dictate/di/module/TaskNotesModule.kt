/*
 * This Dagger module exposes the task notes presenter plus two interactors, one for reading notes
 * and one for adding them, each by its interface type. The methods return their arguments
 * unchanged, so Dagger builds each Impl and supplies any interactor it needs through these same
 * bindings.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.rules.domain.interactor.AddTaskNotesInteractor
import com.garmevex.dictate.rules.domain.interactor.AddTaskNotesInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.TaskNotesInteractor
import com.garmevex.dictate.rules.domain.interactor.TaskNotesInteractorImpl
import com.garmevex.dictate.rules.presenter.TaskNotesPresenter
import com.garmevex.dictate.rules.presenter.TaskNotesPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class TaskNotesModule {
    @Provides
    fun provideTaskNotesPresenter(taskNotesPresenterImpl: TaskNotesPresenterImpl): TaskNotesPresenter =
        taskNotesPresenterImpl

    @Provides
    fun provideTaskNotesInteractor(taskNotesInteractorImpl: TaskNotesInteractorImpl):
            TaskNotesInteractor = taskNotesInteractorImpl

    @Provides
    fun provideAddTaskNotesInteractor(addTaskNotesInteractorImpl: AddTaskNotesInteractorImpl):
            AddTaskNotesInteractor = addTaskNotesInteractorImpl
}

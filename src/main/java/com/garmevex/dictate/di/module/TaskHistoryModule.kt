/*
 * Binds the task-history interactor and presenter, and the task-priority updater, from their
 * interfaces to the Impl instances that Dagger supplies.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.rules.domain.interactor.TaskHistoryInteractor
import com.garmevex.dictate.rules.domain.interactor.TaskHistoryInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractor
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractorImpl
import com.garmevex.dictate.rules.presenter.TaskHistoryPresenter
import com.garmevex.dictate.rules.presenter.TaskHistoryPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class TaskHistoryModule {

    @Provides
    fun provideTaskHistoryInteractor(taskHistoryInteractorImpl: TaskHistoryInteractorImpl): TaskHistoryInteractor {
        return taskHistoryInteractorImpl
    }

    @Provides
    fun provideTaskHistoryPresenter(taskHistoryPresenterImpl: TaskHistoryPresenterImpl): TaskHistoryPresenter {
        return taskHistoryPresenterImpl
    }

    /**
     * QueueModule binds this type as well, so the two modules must sit in separate components, or
     * Dagger rejects the graph as a duplicate binding.
     */
    @Provides
    fun provideUpdateTaskPriorityInteractor(updateTaskPriorityInteractor: UpdateTaskPriorityInteractorImpl): UpdateTaskPriorityInteractor {
        return updateTaskPriorityInteractor
    }
}

/*
 * This Dagger module binds the draft presenter, the task priority update interactor and the task
 * queue delete interactor, each to the Impl instance that Dagger passes in.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.rules.domain.interactor.DeleteTaskQueueInteractor
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskQueueInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractor
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractorImpl
import com.garmevex.dictate.rules.presenter.DraftPresenter
import com.garmevex.dictate.rules.presenter.DraftPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class TaskPriorityModule {
    @Provides
    fun provideDraftPresenter(draftPresenter: DraftPresenterImpl): DraftPresenter = draftPresenter

    @Provides
    fun provideUpdateTaskPriorityInteractor(updateTaskPriorityInteractor: UpdateTaskPriorityInteractorImpl): UpdateTaskPriorityInteractor = updateTaskPriorityInteractor

    /**
     * RecorderModule binds the same DeleteTaskQueueInteractor type, so the two modules cannot
     * share one component without Dagger reporting a duplicate binding.
     */
    @Provides
    fun provideDeleteTaskQueueInteractor(deleteTaskQueueInteractor: DeleteTaskQueueInteractorImpl): DeleteTaskQueueInteractor = deleteTaskQueueInteractor
}

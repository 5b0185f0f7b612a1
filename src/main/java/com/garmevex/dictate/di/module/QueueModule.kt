/*
 * Binds the queue presenter and the reject, update and priority-update task interactors to their
 * Impl classes. Each provider returns the instance Dagger injects without changing it.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.rules.domain.interactor.RejectTaskInteractor
import com.garmevex.dictate.rules.domain.interactor.RejectTaskInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractor
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractor
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractorImpl
import com.garmevex.dictate.rules.presenter.QueuePresenter
import com.garmevex.dictate.rules.presenter.QueuePresenterImpl
import dagger.Module
import dagger.Provides

@Module
class QueueModule {

    @Provides
    fun provideRejectTaskInteractor(rejectTaskInteractor: RejectTaskInteractorImpl): RejectTaskInteractor {
        return rejectTaskInteractor
    }

    @Provides
    fun provideQueuePresenter(queuePresenter: QueuePresenterImpl): QueuePresenter {
        return queuePresenter
    }

    @Provides
    fun provideUpdateTaskInteractor(updateTaskInteractor: UpdateTaskInteractorImpl): UpdateTaskInteractor {
        return updateTaskInteractor
    }

    /**
     * TaskHistoryModule provides the same UpdateTaskPriorityInteractor type, so Dagger reports a
     * duplicate binding if both modules are installed in one component.
     */
    @Provides
    fun provideUpdateTaskPriorityInteractor(updateTaskPriorityInteractor: UpdateTaskPriorityInteractorImpl): UpdateTaskPriorityInteractor {
        return updateTaskPriorityInteractor
    }

}

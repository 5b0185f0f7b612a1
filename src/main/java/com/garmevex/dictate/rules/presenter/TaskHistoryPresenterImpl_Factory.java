/*
 * Builds TaskHistoryPresenterImpl objects for Dagger from two providers, one for the task history
 * interactor and one for the priority-update interactor. The constructor and create only store the
 * providers, so nothing is resolved until get runs. get pulls one instance from each provider and
 * passes both to newInstance.
 */
package com.garmevex.dictate.rules.presenter;

import com.garmevex.dictate.rules.domain.interactor.TaskHistoryInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskHistoryPresenterImpl_Factory implements Factory<TaskHistoryPresenterImpl> {
    private final Provider<TaskHistoryInteractor> taskHistoryInteractorProvider;
    private final Provider<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider;

    public TaskHistoryPresenterImpl_Factory(Provider<TaskHistoryInteractor> taskHistoryInteractorProvider, Provider<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider) {
        this.taskHistoryInteractorProvider = taskHistoryInteractorProvider;
        this.updateTaskPriorityInteractorProvider = updateTaskPriorityInteractorProvider;
    }

    public static TaskHistoryPresenterImpl_Factory create(Provider<TaskHistoryInteractor> taskHistoryInteractorProvider, Provider<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider) {
        return new TaskHistoryPresenterImpl_Factory(taskHistoryInteractorProvider, updateTaskPriorityInteractorProvider);
    }

    /**
     * Argument order matches the presenter constructor: the history interactor comes first and the
     * priority interactor second.
     */
    public static TaskHistoryPresenterImpl newInstance(TaskHistoryInteractor taskHistoryInteractor, UpdateTaskPriorityInteractor updateTaskPriorityInteractor) {
        return new TaskHistoryPresenterImpl(taskHistoryInteractor, updateTaskPriorityInteractor);
    }

    @Override
    public TaskHistoryPresenterImpl get() {
        // The history provider is queried before the priority provider, so any work done while
        // resolving them happens in that order, and each call returns a new presenter.
        return newInstance(this.taskHistoryInteractorProvider.get(), this.updateTaskPriorityInteractorProvider.get());
    }
}

/*
 * Builds TaskNotesPresenterImpl objects for Dagger from a provider of the notes interactor and a
 * provider of the add-notes interactor, and resolves both only when get is called.
 */
package com.garmevex.dictate.rules.presenter;

import com.garmevex.dictate.rules.domain.interactor.AddTaskNotesInteractor;
import com.garmevex.dictate.rules.domain.interactor.TaskNotesInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskNotesPresenterImpl_Factory implements Factory<TaskNotesPresenterImpl> {
    private final Provider<AddTaskNotesInteractor> addTaskNotesInteractorProvider;
    private final Provider<TaskNotesInteractor> taskNotesInteractorProvider;

    /**
     * Parameters take the notes provider first and the add-notes provider second, the reverse of
     * the field declaration order. The field order has no effect on construction, and create and
     * newInstance use this same parameter order.
     */
    public TaskNotesPresenterImpl_Factory(Provider<TaskNotesInteractor> taskNotesInteractorProvider, Provider<AddTaskNotesInteractor> addTaskNotesInteractorProvider) {
        this.taskNotesInteractorProvider = taskNotesInteractorProvider;
        this.addTaskNotesInteractorProvider = addTaskNotesInteractorProvider;
    }

    public static TaskNotesPresenterImpl_Factory create(Provider<TaskNotesInteractor> taskNotesInteractorProvider, Provider<AddTaskNotesInteractor> addTaskNotesInteractorProvider) {
        return new TaskNotesPresenterImpl_Factory(taskNotesInteractorProvider, addTaskNotesInteractorProvider);
    }

    public static TaskNotesPresenterImpl newInstance(TaskNotesInteractor taskNotesInteractor, AddTaskNotesInteractor addTaskNotesInteractor) {
        return new TaskNotesPresenterImpl(taskNotesInteractor, addTaskNotesInteractor);
    }

    @Override
    public TaskNotesPresenterImpl get() {
        // Each call resolves both providers, notes first, and returns a new presenter built by
        // newInstance.
        return newInstance(this.taskNotesInteractorProvider.get(), this.addTaskNotesInteractorProvider.get());
    }
}

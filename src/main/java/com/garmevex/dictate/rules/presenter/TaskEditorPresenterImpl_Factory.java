/*
 * Builds TaskEditorPresenterImpl objects for Dagger from a stored provider of the task editor
 * interactor, and asks that provider for an interactor only when a presenter is requested.
 */
package com.garmevex.dictate.rules.presenter;

import com.garmevex.dictate.rules.domain.interactor.TaskEditorInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskEditorPresenterImpl_Factory implements Factory<TaskEditorPresenterImpl> {
    private final Provider<TaskEditorInteractor> taskEditorInteractorProvider;

    public TaskEditorPresenterImpl_Factory(Provider<TaskEditorInteractor> taskEditorInteractorProvider) {
        this.taskEditorInteractorProvider = taskEditorInteractorProvider;
    }

    public static TaskEditorPresenterImpl_Factory create(Provider<TaskEditorInteractor> taskEditorInteractorProvider) {
        return new TaskEditorPresenterImpl_Factory(taskEditorInteractorProvider);
    }

    public static TaskEditorPresenterImpl newInstance(TaskEditorInteractor taskEditorInteractor) {
        return new TaskEditorPresenterImpl(taskEditorInteractor);
    }

    @Override
    public TaskEditorPresenterImpl get() {
        // Each call constructs a new presenter through newInstance; whether presenters share one
        // interactor depends on how its provider is bound.
        return newInstance(this.taskEditorInteractorProvider.get());
    }
}

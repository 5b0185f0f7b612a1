/*
 * Makes SaveDraftTaskQueueInteractorImpl objects from two providers, an InteractorRunner and a
 * Dispatcher. get() resolves both and passes them to newInstance.
 */
package com.garmevex.dictate.rules.domain.interactor;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * No OkHttpClientManager is involved here, only the runner and the dispatcher.
 */
public final class SaveDraftTaskQueueInteractorImpl_Factory implements Factory<SaveDraftTaskQueueInteractorImpl> {
    private final Provider<InteractorRunner> interactorExecutorProvider;
    private final Provider<Dispatcher> mainThreadProvider;

    /**
     * Keeps the two providers untouched until get() runs.
     */
    public SaveDraftTaskQueueInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider) {
        this.interactorExecutorProvider = interactorExecutorProvider;
        this.mainThreadProvider = mainThreadProvider;
    }

    @Override
    public SaveDraftTaskQueueInteractorImpl get() {
        // Every call returns a new interactor. For example, two calls give two objects that may
        // still share a runner if the provider returns a shared one.
        return newInstance(this.interactorExecutorProvider.get(), this.mainThreadProvider.get());
    }

    public static SaveDraftTaskQueueInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider) {
        return new SaveDraftTaskQueueInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider);
    }

    /**
     * Plain constructor call with explicit arguments.
     */
    public static SaveDraftTaskQueueInteractorImpl newInstance(InteractorRunner interactorExecutor, Dispatcher mainThread) {
        return new SaveDraftTaskQueueInteractorImpl(interactorExecutor, mainThread);
    }
}

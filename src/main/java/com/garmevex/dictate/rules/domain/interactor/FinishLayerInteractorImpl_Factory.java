/*
 * Creates FinishLayerInteractorImpl objects from two providers, an InteractorRunner and a
 * Dispatcher. No HTTP client manager is involved, and get() feeds both resolved values to
 * newInstance.
 */
package com.garmevex.dictate.rules.domain.interactor;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class FinishLayerInteractorImpl_Factory implements Factory<FinishLayerInteractorImpl> {
    private final Provider<InteractorRunner> interactorExecutorProvider;
    private final Provider<Dispatcher> mainThreadProvider;

    /**
     * Only keeps the references; neither provider is called here.
     */
    public FinishLayerInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider) {
        this.interactorExecutorProvider = interactorExecutorProvider;
        this.mainThreadProvider = mainThreadProvider;
    }

    @Override
    public FinishLayerInteractorImpl get() {
        // A fresh interactor comes back on every call because newInstance always uses new.
        return newInstance(this.interactorExecutorProvider.get(), this.mainThreadProvider.get());
    }

    public static FinishLayerInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider) {
        return new FinishLayerInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider);
    }

    /**
     * Argument order matches the interactor constructor, with the runner first and the dispatcher
     * second.
     */
    public static FinishLayerInteractorImpl newInstance(InteractorRunner interactorExecutor, Dispatcher mainThread) {
        return new FinishLayerInteractorImpl(interactorExecutor, mainThread);
    }
}

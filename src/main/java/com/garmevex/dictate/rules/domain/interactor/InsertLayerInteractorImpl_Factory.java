/*
 * Turns two providers, for an InteractorRunner and a Dispatcher, into InsertLayerInteractorImpl
 * objects. get() resolves both and passes them through newInstance.
 */
package com.garmevex.dictate.rules.domain.interactor;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Needs no OkHttpClientManager, so it holds just two providers.
 */
public final class InsertLayerInteractorImpl_Factory implements Factory<InsertLayerInteractorImpl> {
    private final Provider<InteractorRunner> interactorExecutorProvider;
    private final Provider<Dispatcher> mainThreadProvider;

    public InsertLayerInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider) {
        this.interactorExecutorProvider = interactorExecutorProvider;
        this.mainThreadProvider = mainThreadProvider;
    }

    @Override
    public InsertLayerInteractorImpl get() {
        // For example, three get() calls make three interactors and query each provider three
        // times.
        return newInstance(this.interactorExecutorProvider.get(), this.mainThreadProvider.get());
    }

    public static InsertLayerInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider) {
        return new InsertLayerInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider);
    }

    /**
     * Plain constructor call, with the runner and the dispatcher in that order.
     */
    public static InsertLayerInteractorImpl newInstance(InteractorRunner interactorExecutor, Dispatcher mainThread) {
        return new InsertLayerInteractorImpl(interactorExecutor, mainThread);
    }
}

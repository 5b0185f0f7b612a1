/*
 * Creates RejectTaskInteractorImpl objects for Dagger. Each get() pulls a runner, a dispatcher and
 * an OkHttpClientManager from the stored providers and passes them to newInstance, which invokes
 * the constructor.
 */
package com.garmevex.dictate.rules.domain.interactor;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Holds only final provider fields, so its behaviour is fixed once it is constructed.
 */
public final class RejectTaskInteractorImpl_Factory implements Factory<RejectTaskInteractorImpl> {
    private final Provider<InteractorRunner> interactorExecutorProvider;
    private final Provider<Dispatcher> mainThreadProvider;
    private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

    public RejectTaskInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        this.interactorExecutorProvider = interactorExecutorProvider;
        this.mainThreadProvider = mainThreadProvider;
        this.okHttpClientManagerProvider = okHttpClientManagerProvider;
    }

    @Override
    public RejectTaskInteractorImpl get() {
        // Dependencies are resolved lazily, at call time, which keeps the factory cheap to build
        // even when it is never used.
        return newInstance(this.interactorExecutorProvider.get(), this.mainThreadProvider.get(), this.okHttpClientManagerProvider.get());
    }

    /**
     * Static equivalent of the constructor.
     */
    public static RejectTaskInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        return new RejectTaskInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
    }

    /**
     * Passes the three arguments straight through in constructor order.
     */
    public static RejectTaskInteractorImpl newInstance(InteractorRunner interactorExecutor, Dispatcher mainThread, OkHttpClientManager okHttpClientManager) {
        return new RejectTaskInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
    }
}

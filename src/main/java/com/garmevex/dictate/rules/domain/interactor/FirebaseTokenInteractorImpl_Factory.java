/*
 * Produces FirebaseTokenInteractorImpl instances for Dagger. On each get() it resolves an
 * InteractorRunner, a Dispatcher and an OkHttpClientManager and passes them to newInstance, which
 * calls the three-argument constructor.
 */
package com.garmevex.dictate.rules.domain.interactor;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Keeps the three providers, so lookup waits until an interactor is actually needed.
 */
public final class FirebaseTokenInteractorImpl_Factory implements Factory<FirebaseTokenInteractorImpl> {
    /**
     * These fields are final, set once in the constructor and never reassigned, so every get()
     * reads the same three providers.
     */
    private final Provider<InteractorRunner> interactorExecutorProvider;
    private final Provider<Dispatcher> mainThreadProvider;
    private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

    public FirebaseTokenInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        this.interactorExecutorProvider = interactorExecutorProvider;
        this.mainThreadProvider = mainThreadProvider;
        this.okHttpClientManagerProvider = okHttpClientManagerProvider;
    }

    @Override
    public FirebaseTokenInteractorImpl get() {
        // Resolution happens per call. If a provider returns a new object each time, every
        // interactor gets its own dependency; if it returns a shared one, all interactors share
        // it.
        return newInstance(this.interactorExecutorProvider.get(), this.mainThreadProvider.get(), this.okHttpClientManagerProvider.get());
    }

    public static FirebaseTokenInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        return new FirebaseTokenInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
    }

    /**
     * Usable directly when all three dependencies are already in hand.
     */
    public static FirebaseTokenInteractorImpl newInstance(InteractorRunner interactorExecutor, Dispatcher mainThread, OkHttpClientManager okHttpClientManager) {
        return new FirebaseTokenInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
    }
}

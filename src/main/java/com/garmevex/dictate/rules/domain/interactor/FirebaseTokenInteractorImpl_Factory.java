package com.garmevex.dictate.rules.domain.interactor;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Keeps the two providers, so lookup waits until an interactor is actually needed.
 */
public final class FirebaseTokenInteractorImpl_Factory implements Factory<FirebaseTokenInteractorImpl> {
    private final Provider<InteractorRunner> interactorExecutorProvider;
    private final Provider<Dispatcher> mainThreadProvider;

    public FirebaseTokenInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider) {
        this.interactorExecutorProvider = interactorExecutorProvider;
        this.mainThreadProvider = mainThreadProvider;
    }

    /**
     * Each call builds a new instance. Any single-instance behaviour belongs to the providers.
     */
    @Override
    public FirebaseTokenInteractorImpl get() {
        return newInstance(this.interactorExecutorProvider.get(), this.mainThreadProvider.get());
    }

    /**
     * Captures the providers without querying them.
     */
    public static FirebaseTokenInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider) {
        return new FirebaseTokenInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider);
    }

    /**
     * Constructs an interactor from values the caller already holds.
     */
    public static FirebaseTokenInteractorImpl newInstance(InteractorRunner interactorExecutor, Dispatcher mainThread) {
        return new FirebaseTokenInteractorImpl(interactorExecutor, mainThread);
    }
}

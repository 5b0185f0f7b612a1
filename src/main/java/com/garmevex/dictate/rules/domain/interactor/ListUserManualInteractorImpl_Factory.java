/*
 * Yields ListUserManualInteractorImpl instances for Dagger. Three stored providers are resolved
 * inside get(), and the resulting runner, dispatcher and client manager go to newInstance, which
 * constructs the interactor.
 */
package com.garmevex.dictate.rules.domain.interactor;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Final and immutable after construction, so sharing one factory between callers changes nothing
 * it produces.
 */
public final class ListUserManualInteractorImpl_Factory implements Factory<ListUserManualInteractorImpl> {
    private final Provider<InteractorRunner> interactorExecutorProvider;
    private final Provider<Dispatcher> mainThreadProvider;
    private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

    public ListUserManualInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        this.interactorExecutorProvider = interactorExecutorProvider;
        this.mainThreadProvider = mainThreadProvider;
        this.okHttpClientManagerProvider = okHttpClientManagerProvider;
    }

    @Override
    public ListUserManualInteractorImpl get() {
        // The provider values are fetched at call time, not when the factory is built, so a
        // dependency created late in startup is still picked up.
        return newInstance(this.interactorExecutorProvider.get(), this.mainThreadProvider.get(), this.okHttpClientManagerProvider.get());
    }

    public static ListUserManualInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        return new ListUserManualInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
    }

    /**
     * Bypasses the providers; the caller supplies all three values.
     */
    public static ListUserManualInteractorImpl newInstance(InteractorRunner interactorExecutor, Dispatcher mainThread, OkHttpClientManager okHttpClientManager) {
        return new ListUserManualInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
    }
}

/*
 * Supplies RecoveryPasswordInteractorImpl to Dagger. It stores three providers, and on get()
 * resolves the runner, the dispatcher and the OkHttpClientManager in that order and builds the
 * interactor through newInstance.
 */
package com.garmevex.dictate.rules.domain.interactor;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Final and has no mutable state, so concurrent get() calls only contend inside the providers
 * themselves.
 */
public final class RecoveryPasswordInteractorImpl_Factory implements Factory<RecoveryPasswordInteractorImpl> {
    private final Provider<InteractorRunner> interactorExecutorProvider;
    private final Provider<Dispatcher> mainThreadProvider;
    private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

    public RecoveryPasswordInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        this.interactorExecutorProvider = interactorExecutorProvider;
        this.mainThreadProvider = mainThreadProvider;
        this.okHttpClientManagerProvider = okHttpClientManagerProvider;
    }

    @Override
    public RecoveryPasswordInteractorImpl get() {
        // No caching: asking twice yields two interactors. Keeping a single one is up to the
        // caller or a scoped binding.
        return newInstance(this.interactorExecutorProvider.get(), this.mainThreadProvider.get(), this.okHttpClientManagerProvider.get());
    }

    /**
     * Same result as the public constructor.
     */
    public static RecoveryPasswordInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        return new RecoveryPasswordInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
    }

    /**
     * Direct construction path for callers that already hold the three dependencies.
     */
    public static RecoveryPasswordInteractorImpl newInstance(InteractorRunner interactorExecutor, Dispatcher mainThread, OkHttpClientManager okHttpClientManager) {
        return new RecoveryPasswordInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
    }
}

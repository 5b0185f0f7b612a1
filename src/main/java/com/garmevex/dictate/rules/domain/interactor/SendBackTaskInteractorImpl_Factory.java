/*
 * Supplies SendBackTaskInteractorImpl for Dagger. The factory captures three providers, and get()
 * resolves the runner, the dispatcher and the OkHttpClientManager, then hands them to newInstance.
 */
package com.garmevex.dictate.rules.domain.interactor;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Final and holds no state beyond the providers, so it is reused for every request of this
 * interactor.
 */
public final class SendBackTaskInteractorImpl_Factory implements Factory<SendBackTaskInteractorImpl> {
    private final Provider<InteractorRunner> interactorExecutorProvider;
    private final Provider<Dispatcher> mainThreadProvider;
    private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

    public SendBackTaskInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        this.interactorExecutorProvider = interactorExecutorProvider;
        this.mainThreadProvider = mainThreadProvider;
        this.okHttpClientManagerProvider = okHttpClientManagerProvider;
    }

    @Override
    public SendBackTaskInteractorImpl get() {
        // Resolution order is fixed: runner, then dispatcher, then client manager. Any exception
        // from a provider propagates to the caller and no interactor is built.
        return newInstance(this.interactorExecutorProvider.get(), this.mainThreadProvider.get(), this.okHttpClientManagerProvider.get());
    }

    /**
     * Same as calling the constructor.
     */
    public static SendBackTaskInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        return new SendBackTaskInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
    }

    /**
     * Usable without any providers.
     */
    public static SendBackTaskInteractorImpl newInstance(InteractorRunner interactorExecutor, Dispatcher mainThread, OkHttpClientManager okHttpClientManager) {
        return new SendBackTaskInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
    }
}

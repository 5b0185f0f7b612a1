/*
 * Supplies DownloadUserManualInteractorImpl instances through Dagger's Factory contract. Either
 * create or the constructor captures three providers. Then get() resolves the runner, the
 * dispatcher and the HTTP client manager before delegating to newInstance.
 */
package com.garmevex.dictate.rules.domain.interactor;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Final, and it holds no state beyond its three provider references, so one factory can serve any
 * number of get() calls.
 */
public final class DownloadUserManualInteractorImpl_Factory implements Factory<DownloadUserManualInteractorImpl> {
    private final Provider<InteractorRunner> interactorExecutorProvider;
    private final Provider<Dispatcher> mainThreadProvider;
    private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

    public DownloadUserManualInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        this.interactorExecutorProvider = interactorExecutorProvider;
        this.mainThreadProvider = mainThreadProvider;
        this.okHttpClientManagerProvider = okHttpClientManagerProvider;
    }

    @Override
    public DownloadUserManualInteractorImpl get() {
        // Providers are read left to right: runner first, then dispatcher, then client manager. A
        // null provider passed in at construction surfaces here as a NullPointerException rather
        // than earlier.
        return newInstance(this.interactorExecutorProvider.get(), this.mainThreadProvider.get(), this.okHttpClientManagerProvider.get());
    }

    /**
     * Static entry point that does the same as the public constructor.
     */
    public static DownloadUserManualInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        return new DownloadUserManualInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
    }

    public static DownloadUserManualInteractorImpl newInstance(InteractorRunner interactorExecutor, Dispatcher mainThread, OkHttpClientManager okHttpClientManager) {
        return new DownloadUserManualInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
    }
}

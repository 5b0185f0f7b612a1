/*
 * Builds DownloadTaskAttachmentInteractorImpl objects for Dagger. The factory holds three
 * providers. Each get() call pulls one value from each provider and hands them, in a fixed order,
 * to newInstance, which runs the interactor constructor.
 */
package com.garmevex.dictate.rules.domain.interactor;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Implements Dagger's Factory, so a component can ask it for the interactor without knowing the
 * interactor's constructor arguments.
 */
public final class DownloadTaskAttachmentInteractorImpl_Factory implements Factory<DownloadTaskAttachmentInteractorImpl> {
    private final Provider<InteractorRunner> interactorExecutorProvider;
    private final Provider<Dispatcher> mainThreadProvider;
    private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

    /**
     * Only stores the providers and never calls them here, so no dependency is resolved until
     * get() runs.
     */
    public DownloadTaskAttachmentInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        this.interactorExecutorProvider = interactorExecutorProvider;
        this.mainThreadProvider = mainThreadProvider;
        this.okHttpClientManagerProvider = okHttpClientManagerProvider;
    }

    @Override
    public DownloadTaskAttachmentInteractorImpl get() {
        // Each call builds a new interactor, so two calls give two distinct objects. Whether those
        // objects share dependencies depends on what the providers return.
        return newInstance(this.interactorExecutorProvider.get(), this.mainThreadProvider.get(), this.okHttpClientManagerProvider.get());
    }

    public static DownloadTaskAttachmentInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        return new DownloadTaskAttachmentInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
    }

    /**
     * Takes ready-made values and skips the providers entirely.
     */
    public static DownloadTaskAttachmentInteractorImpl newInstance(InteractorRunner interactorExecutor, Dispatcher mainThread, OkHttpClientManager okHttpClientManager) {
        return new DownloadTaskAttachmentInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
    }
}

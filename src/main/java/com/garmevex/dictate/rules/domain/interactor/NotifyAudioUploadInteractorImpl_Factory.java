/*
 * Creates NotifyAudioUploadInteractorImpl objects on demand. The factory keeps providers for the
 * runner, the dispatcher and the OkHttpClientManager, and each get() resolves all three and hands
 * them to newInstance.
 */
package com.garmevex.dictate.rules.domain.interactor;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * The component keeps this factory and calls get() whenever the interactor is requested.
 */
public final class NotifyAudioUploadInteractorImpl_Factory implements Factory<NotifyAudioUploadInteractorImpl> {
    private final Provider<InteractorRunner> interactorExecutorProvider;
    private final Provider<Dispatcher> mainThreadProvider;
    private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

    /**
     * Argument order here must line up with create and with the field assignments below; swapping
     * two providers of different types would not compile.
     */
    public NotifyAudioUploadInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        this.interactorExecutorProvider = interactorExecutorProvider;
        this.mainThreadProvider = mainThreadProvider;
        this.okHttpClientManagerProvider = okHttpClientManagerProvider;
    }

    @Override
    public NotifyAudioUploadInteractorImpl get() {
        // One call means one new interactor and one lookup on each provider.
        return newInstance(this.interactorExecutorProvider.get(), this.mainThreadProvider.get(), this.okHttpClientManagerProvider.get());
    }

    public static NotifyAudioUploadInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        return new NotifyAudioUploadInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
    }

    /**
     * Static constructor wrapper.
     */
    public static NotifyAudioUploadInteractorImpl newInstance(InteractorRunner interactorExecutor, Dispatcher mainThread, OkHttpClientManager okHttpClientManager) {
        return new NotifyAudioUploadInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
    }
}

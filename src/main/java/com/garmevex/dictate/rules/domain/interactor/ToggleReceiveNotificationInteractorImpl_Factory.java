/*
 * Builds ToggleReceiveNotificationInteractorImpl for Dagger from three dependencies: an interactor
 * runner, a dispatcher and an OkHttpClientManager. create wraps their providers in a factory, and
 * each get reads all three providers and hands the values to newInstance, which calls the
 * constructor.
 */
package com.garmevex.dictate.rules.domain.interactor;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ToggleReceiveNotificationInteractorImpl_Factory implements Factory<ToggleReceiveNotificationInteractorImpl> {
    private final Provider<InteractorRunner> interactorExecutorProvider;
    private final Provider<Dispatcher> mainThreadProvider;
    private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

    public ToggleReceiveNotificationInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        this.interactorExecutorProvider = interactorExecutorProvider;
        this.mainThreadProvider = mainThreadProvider;
        this.okHttpClientManagerProvider = okHttpClientManagerProvider;
    }

    @Override
    public ToggleReceiveNotificationInteractorImpl get() {
        // Every call asks each provider again, so whether instances are shared is up to the
        // providers. The argument order must match newInstance and the constructor.
        return newInstance(this.interactorExecutorProvider.get(), this.mainThreadProvider.get(), this.okHttpClientManagerProvider.get());
    }

    public static ToggleReceiveNotificationInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        return new ToggleReceiveNotificationInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
    }

    /**
     * Lets callers that already hold the three dependencies build the interactor without
     * providers; get goes through here too.
     */
    public static ToggleReceiveNotificationInteractorImpl newInstance(InteractorRunner interactorExecutor, Dispatcher mainThread, OkHttpClientManager okHttpClientManager) {
        return new ToggleReceiveNotificationInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
    }
}

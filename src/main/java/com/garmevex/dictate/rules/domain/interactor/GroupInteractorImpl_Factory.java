/*
 * Wires GroupInteractorImpl into Dagger. The factory captures providers for the runner, the
 * main-thread dispatcher and the HTTP client manager, and get() turns them into one new interactor
 * through newInstance.
 */
package com.garmevex.dictate.rules.domain.interactor;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Nothing is cached here, so any scoping of the interactor must come from the component that holds
 * this factory.
 */
public final class GroupInteractorImpl_Factory implements Factory<GroupInteractorImpl> {
    private final Provider<InteractorRunner> interactorExecutorProvider;
    private final Provider<Dispatcher> mainThreadProvider;
    private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

    public GroupInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        this.interactorExecutorProvider = interactorExecutorProvider;
        this.mainThreadProvider = mainThreadProvider;
        this.okHttpClientManagerProvider = okHttpClientManagerProvider;
    }

    @Override
    public GroupInteractorImpl get() {
        // Makes three provider lookups, then one constructor call. An exception from any provider
        // stops creation before the interactor exists.
        return newInstance(this.interactorExecutorProvider.get(), this.mainThreadProvider.get(), this.okHttpClientManagerProvider.get());
    }

    /**
     * Equivalent to calling the public constructor.
     */
    public static GroupInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        return new GroupInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
    }

    public static GroupInteractorImpl newInstance(InteractorRunner interactorExecutor, Dispatcher mainThread, OkHttpClientManager okHttpClientManager) {
        return new GroupInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
    }
}

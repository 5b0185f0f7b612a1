/*
 * Produces RegisterSecurityPinInteractorImpl instances through Dagger's Factory interface. The
 * three providers captured at construction are resolved on every get(), and their values are
 * forwarded to newInstance, which calls the constructor.
 */
package com.garmevex.dictate.rules.domain.interactor;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Implements Factory so the component can treat it as a provider of the interactor.
 */
public final class RegisterSecurityPinInteractorImpl_Factory implements Factory<RegisterSecurityPinInteractorImpl> {
    private final Provider<InteractorRunner> interactorExecutorProvider;
    private final Provider<Dispatcher> mainThreadProvider;
    private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

    /**
     * Stores references only; a null argument is not rejected here and would throw a
     * NullPointerException later, in get().
     */
    public RegisterSecurityPinInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        this.interactorExecutorProvider = interactorExecutorProvider;
        this.mainThreadProvider = mainThreadProvider;
        this.okHttpClientManagerProvider = okHttpClientManagerProvider;
    }

    @Override
    public RegisterSecurityPinInteractorImpl get() {
        // Resolves the runner, the dispatcher and the client manager in sequence; a failure in an
        // earlier provider means the later ones are never asked.
        return newInstance(this.interactorExecutorProvider.get(), this.mainThreadProvider.get(), this.okHttpClientManagerProvider.get());
    }

    public static RegisterSecurityPinInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        return new RegisterSecurityPinInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
    }

    /**
     * Lets callers skip the providers.
     */
    public static RegisterSecurityPinInteractorImpl newInstance(InteractorRunner interactorExecutor, Dispatcher mainThread, OkHttpClientManager okHttpClientManager) {
        return new RegisterSecurityPinInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
    }
}

/*
 * Builds AuthInteractorImpl for Dagger from an InteractorRunner, a Dispatcher and an
 * OkHttpClientManager, each held behind a Provider. The providers are read only inside get(), not
 * in the constructor, so creating this factory resolves no dependency.
 */
package com.garmevex.dictate.rules.domain.interactor;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class AuthInteractorImpl_Factory implements Factory<AuthInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  /**
   * Yields the Dispatcher given as the second constructor argument.
   */
  private final Provider<Dispatcher> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public AuthInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  public static AuthInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new AuthInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Takes resolved values directly, bypassing the providers.
   */
  public static AuthInteractorImpl newInstance(InteractorRunner interactorExecutor,
      Dispatcher mainThread, OkHttpClientManager okHttpClientManager) {
    return new AuthInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }

  @Override
  public AuthInteractorImpl get() {
    // Every call yields a new AuthInteractorImpl; the three dependencies come with whatever
    // scoping their providers apply.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }
}

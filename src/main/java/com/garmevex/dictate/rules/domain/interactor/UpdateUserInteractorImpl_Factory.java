/*
 * Supplies UpdateUserInteractorImpl objects to Dagger by combining an InteractorRunner, a
 * Dispatcher and an OkHttpClientManager drawn from providers. Providers enter through the
 * constructor or create. get resolves all three on each call, and newInstance turns the resolved
 * objects into a new interactor.
 */
package com.garmevex.dictate.rules.domain.interactor;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import async.executor.Dispatcher;

import async.executor.InteractorRunner;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdateUserInteractorImpl_Factory implements Factory<UpdateUserInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<Dispatcher> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * The providers are stored as given without validation, so a null one fails only when get
   * dereferences it.
   */
  public UpdateUserInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  /**
   * No result is cached. For example, three calls to get give three separate interactors and make
   * nine provider lookups.
   */
  @Override
  public UpdateUserInteractorImpl get() {
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static UpdateUserInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new UpdateUserInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static UpdateUserInteractorImpl newInstance(InteractorRunner interactorExecutor,
      Dispatcher mainThread, OkHttpClientManager okHttpClientManager) {
    return new UpdateUserInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}

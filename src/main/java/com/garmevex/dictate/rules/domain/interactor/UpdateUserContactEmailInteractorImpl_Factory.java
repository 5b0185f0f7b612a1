/*
 * Produces UpdateUserContactEmailInteractorImpl for Dagger from an InteractorRunner, a Dispatcher
 * and an OkHttpClientManager, each reached through a Provider. The constructor or create captures
 * the providers. get then resolves all three and delegates to newInstance, so the construction
 * logic lives in one static method.
 */
package com.garmevex.dictate.rules.domain.interactor;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import async.executor.Dispatcher;

import async.executor.InteractorRunner;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdateUserContactEmailInteractorImpl_Factory implements Factory<UpdateUserContactEmailInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<Dispatcher> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public UpdateUserContactEmailInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  /**
   * Each call makes three provider lookups, in the order runner, dispatcher, HTTP manager,
   * followed by a fresh constructor call. An exception from any provider stops construction before
   * the interactor exists.
   */
  @Override
  public UpdateUserContactEmailInteractorImpl get() {
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static UpdateUserContactEmailInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new UpdateUserContactEmailInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Callable without a factory instance when the three objects are already at hand.
   */
  public static UpdateUserContactEmailInteractorImpl newInstance(InteractorRunner interactorExecutor,
      Dispatcher mainThread, OkHttpClientManager okHttpClientManager) {
    return new UpdateUserContactEmailInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}

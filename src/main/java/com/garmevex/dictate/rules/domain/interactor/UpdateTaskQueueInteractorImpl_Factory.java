/*
 * Creates UpdateTaskQueueInteractorImpl instances for Dagger from providers of an
 * InteractorRunner, a Dispatcher and an OkHttpClientManager. The three providers are fixed at
 * construction. Each get call resolves them and forwards the results to newInstance, which calls
 * the interactor's constructor with the same argument order.
 */
package com.garmevex.dictate.rules.domain.interactor;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import async.executor.Dispatcher;

import async.executor.InteractorRunner;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdateTaskQueueInteractorImpl_Factory implements Factory<UpdateTaskQueueInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<Dispatcher> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public UpdateTaskQueueInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  /**
   * Nothing is cached, so two calls to get yield two distinct interactors. Whether the injected
   * dependencies are shared between them depends on what the providers return.
   */
  @Override
  public UpdateTaskQueueInteractorImpl get() {
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static UpdateTaskQueueInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new UpdateTaskQueueInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Argument order must match the interactor's constructor: runner, dispatcher, then HTTP client
   * manager.
   */
  public static UpdateTaskQueueInteractorImpl newInstance(InteractorRunner interactorExecutor,
      Dispatcher mainThread, OkHttpClientManager okHttpClientManager) {
    return new UpdateTaskQueueInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}

/*
 * Supplies UpdateTaskInteractorImpl objects to Dagger, wiring in an InteractorRunner, a Dispatcher
 * and an OkHttpClientManager from three held providers. The constructor or create only stores the
 * providers. They are read when get is called, so nothing is resolved while the object graph is
 * being assembled. newInstance is the one place that calls the interactor's constructor, and it
 * can also be used directly with ready-made dependencies.
 */
package com.garmevex.dictate.rules.domain.interactor;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import async.executor.Dispatcher;

import async.executor.InteractorRunner;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdateTaskInteractorImpl_Factory implements Factory<UpdateTaskInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<Dispatcher> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public UpdateTaskInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  /**
   * Resolves the three providers in argument order (runner, dispatcher, then HTTP manager) and
   * returns a newly constructed interactor each time.
   */
  @Override
  public UpdateTaskInteractorImpl get() {
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static UpdateTaskInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new UpdateTaskInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static UpdateTaskInteractorImpl newInstance(InteractorRunner interactorExecutor, Dispatcher mainThread,
      OkHttpClientManager okHttpClientManager) {
    return new UpdateTaskInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}

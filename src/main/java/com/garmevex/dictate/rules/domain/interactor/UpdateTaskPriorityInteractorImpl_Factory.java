/*
 * Gives Dagger a way to build UpdateTaskPriorityInteractorImpl from three injected dependencies:
 * an InteractorRunner, a Dispatcher and an OkHttpClientManager. The providers stay unresolved in
 * final fields and are read only inside get, which hands their values to newInstance. Because
 * newInstance is static and takes plain objects, it builds the same interactor without any
 * Provider.
 */
package com.garmevex.dictate.rules.domain.interactor;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import async.executor.Dispatcher;

import async.executor.InteractorRunner;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdateTaskPriorityInteractorImpl_Factory implements Factory<UpdateTaskPriorityInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<Dispatcher> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * No null check is made here, so a null provider only surfaces as a NullPointerException the
   * first time get runs.
   */
  public UpdateTaskPriorityInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public UpdateTaskPriorityInteractorImpl get() {
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  /**
   * Static equivalent of the constructor; it stores the same three providers without resolving any
   * of them.
   */
  public static UpdateTaskPriorityInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new UpdateTaskPriorityInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static UpdateTaskPriorityInteractorImpl newInstance(InteractorRunner interactorExecutor,
      Dispatcher mainThread, OkHttpClientManager okHttpClientManager) {
    return new UpdateTaskPriorityInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}

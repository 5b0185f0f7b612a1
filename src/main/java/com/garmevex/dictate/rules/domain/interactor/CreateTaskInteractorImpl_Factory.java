/*
 * Dagger factory for CreateTaskInteractorImpl, which needs only an InteractorRunner and a
 * Dispatcher, unlike the interactor factories that also take an OkHttpClientManager. get()
 * resolves both providers and passes the values to newInstance.
 */
package com.garmevex.dictate.rules.domain.interactor;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class CreateTaskInteractorImpl_Factory implements Factory<CreateTaskInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<Dispatcher> mainThreadProvider;

  public CreateTaskInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
  }

  public static CreateTaskInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider) {
    return new CreateTaskInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider);
  }

  /**
   * Usable without a factory instance when both dependencies are already at hand.
   */
  public static CreateTaskInteractorImpl newInstance(InteractorRunner interactorExecutor,
      Dispatcher mainThread) {
    return new CreateTaskInteractorImpl(interactorExecutor, mainThread);
  }

  @Override
  public CreateTaskInteractorImpl get() {
    // Builds a new interactor per call; the runner provider is queried before the dispatcher
    // provider.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get());
  }
}

/*
 * Produces CreateTaskQueueInteractorImpl instances for Dagger from two providers, an
 * InteractorRunner and a Dispatcher. create() and the constructor only store the providers;
 * nothing is resolved until get(), which forwards both values to newInstance.
 */
package com.garmevex.dictate.rules.domain.interactor;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class CreateTaskQueueInteractorImpl_Factory implements Factory<CreateTaskQueueInteractorImpl> {
  /**
   * Its value becomes the interactor's first constructor argument.
   */
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<Dispatcher> mainThreadProvider;

  public CreateTaskQueueInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
  }

  public static CreateTaskQueueInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider) {
    return new CreateTaskQueueInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider);
  }

  public static CreateTaskQueueInteractorImpl newInstance(InteractorRunner interactorExecutor,
      Dispatcher mainThread) {
    return new CreateTaskQueueInteractorImpl(interactorExecutor, mainThread);
  }

  @Override
  public CreateTaskQueueInteractorImpl get() {
    // Each call constructs a separate interactor; no instance is kept here.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get());
  }
}

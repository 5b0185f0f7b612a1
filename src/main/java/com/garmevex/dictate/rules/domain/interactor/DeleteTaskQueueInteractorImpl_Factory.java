/*
 * Dagger factory for DeleteTaskQueueInteractorImpl with two dependencies, an InteractorRunner and
 * a Dispatcher. The providers are stored at construction and queried only when get() runs, which
 * hands their values to newInstance.
 */
package com.garmevex.dictate.rules.domain.interactor;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class DeleteTaskQueueInteractorImpl_Factory implements Factory<DeleteTaskQueueInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  /**
   * Provides the Dispatcher passed second to the interactor's constructor.
   */
  private final Provider<Dispatcher> mainThreadProvider;

  public DeleteTaskQueueInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
  }

  public static DeleteTaskQueueInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider) {
    return new DeleteTaskQueueInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider);
  }

  /**
   * Direct construction from resolved values, bypassing the providers.
   */
  public static DeleteTaskQueueInteractorImpl newInstance(InteractorRunner interactorExecutor,
      Dispatcher mainThread) {
    return new DeleteTaskQueueInteractorImpl(interactorExecutor, mainThread);
  }

  @Override
  public DeleteTaskQueueInteractorImpl get() {
    // Builds a fresh interactor on every call.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get());
  }
}

package com.garmevex.dictate.rules.domain.interactor;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import app.provider.b;
import j.a.a;

/**
 * Unlike DeleteTaskInteractorImpl_Factory, this takes no OkHttpClientManager, only the executor
 * and the main-thread dispatcher.
 */
public final class DeleteTaskQueueInteractorImpl_Factory implements b<DeleteTaskQueueInteractorImpl> {
  private final a<InteractorRunner> interactorExecutorProvider;

  private final a<Dispatcher> mainThreadProvider;

  public DeleteTaskQueueInteractorImpl_Factory(a<InteractorRunner> interactorExecutorProvider,
      a<Dispatcher> mainThreadProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
  }

  public static DeleteTaskQueueInteractorImpl_Factory create(
      a<InteractorRunner> interactorExecutorProvider, a<Dispatcher> mainThreadProvider) {
    return new DeleteTaskQueueInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider);
  }

  public static DeleteTaskQueueInteractorImpl newInstance(InteractorRunner interactorExecutor,
      Dispatcher mainThread) {
    return new DeleteTaskQueueInteractorImpl(interactorExecutor, mainThread);
  }

  @Override
  public DeleteTaskQueueInteractorImpl get() {
    // Every call fetches the executor, then the main thread, and builds a separate
    // DeleteTaskQueueInteractorImpl.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get());
  }
}

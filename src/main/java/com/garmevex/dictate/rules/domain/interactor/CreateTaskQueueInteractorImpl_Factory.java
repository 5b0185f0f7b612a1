package com.garmevex.dictate.rules.domain.interactor;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import app.provider.b;
import j.a.a;

/**
 * Needs only two dependencies, the executor and the main-thread dispatcher, both held as suppliers
 * until get() runs.
 */
public final class CreateTaskQueueInteractorImpl_Factory implements b<CreateTaskQueueInteractorImpl> {
  private final a<InteractorRunner> interactorExecutorProvider;

  private final a<Dispatcher> mainThreadProvider;

  public CreateTaskQueueInteractorImpl_Factory(a<InteractorRunner> interactorExecutorProvider,
      a<Dispatcher> mainThreadProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
  }

  public static CreateTaskQueueInteractorImpl_Factory create(a<InteractorRunner> interactorExecutorProvider,
      a<Dispatcher> mainThreadProvider) {
    return new CreateTaskQueueInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider);
  }

  public static CreateTaskQueueInteractorImpl newInstance(InteractorRunner interactorExecutor,
      Dispatcher mainThread) {
    return new CreateTaskQueueInteractorImpl(interactorExecutor, mainThread);
  }

  @Override
  public CreateTaskQueueInteractorImpl get() {
    // Each call creates a separate CreateTaskQueueInteractorImpl. The executor is fetched before
    // the main thread.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get());
  }
}

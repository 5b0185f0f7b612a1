package com.garmevex.dictate.rules.domain.interactor;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import app.provider.b;
import j.a.a;

/**
 * Unlike the AddTaskNotes or Auth factories, this one needs only the executor and the main-thread
 * dispatcher, with no OkHttpClientManager.
 */
public final class CreateTaskInteractorImpl_Factory implements b<CreateTaskInteractorImpl> {
  private final a<InteractorRunner> interactorExecutorProvider;

  private final a<Dispatcher> mainThreadProvider;

  public CreateTaskInteractorImpl_Factory(a<InteractorRunner> interactorExecutorProvider,
      a<Dispatcher> mainThreadProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
  }

  public static CreateTaskInteractorImpl_Factory create(a<InteractorRunner> interactorExecutorProvider,
      a<Dispatcher> mainThreadProvider) {
    return new CreateTaskInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider);
  }

  public static CreateTaskInteractorImpl newInstance(InteractorRunner interactorExecutor,
      Dispatcher mainThread) {
    return new CreateTaskInteractorImpl(interactorExecutor, mainThread);
  }

  @Override
  public CreateTaskInteractorImpl get() {
    // Fetches the executor before the dispatcher and builds a new CreateTaskInteractorImpl on
    // every call.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get());
  }
}

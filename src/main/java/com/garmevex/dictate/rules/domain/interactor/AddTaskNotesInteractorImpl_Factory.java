/*
 * Dagger factory that assembles an AddTaskNotesInteractorImpl from three injected providers: an
 * InteractorRunner, a Dispatcher and an OkHttpClientManager. get() pulls one value from each
 * provider and hands them to newInstance, which calls the constructor in that argument order.
 */
package com.garmevex.dictate.rules.domain.interactor;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class AddTaskNotesInteractorImpl_Factory implements Factory<AddTaskNotesInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<Dispatcher> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public AddTaskNotesInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  public static AddTaskNotesInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new AddTaskNotesInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Static entry for callers that already hold the three dependencies. The argument order must
   * match the AddTaskNotesInteractorImpl constructor.
   */
  public static AddTaskNotesInteractorImpl newInstance(InteractorRunner interactorExecutor,
      Dispatcher mainThread, OkHttpClientManager okHttpClientManager) {
    return new AddTaskNotesInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }

  @Override
  public AddTaskNotesInteractorImpl get() {
    // Java evaluates these arguments left to right, so the runner, dispatcher and client manager
    // providers are asked in that order. This happens once per get(), and each call yields a new
    // interactor.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }
}

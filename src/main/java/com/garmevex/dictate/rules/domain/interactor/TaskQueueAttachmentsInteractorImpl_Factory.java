/*
 * Wires TaskQueueAttachmentsInteractorImpl into the dependency graph. The constructor and create()
 * keep three providers, and the interactor itself is only made by newInstance(), which get() calls
 * with values just taken from those providers. The argument order (runner, Dispatcher,
 * OkHttpClientManager) is the same in every method and must match the interactor's constructor.
 */
package com.garmevex.dictate.rules.domain.interactor;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Keeps suppliers, not instances: the executor, the main-thread dispatcher and the
 * OkHttpClientManager are resolved at every get(), which builds a new TaskQueueAttachmentsInteractorImpl.
 */
public final class TaskQueueAttachmentsInteractorImpl_Factory implements Factory<TaskQueueAttachmentsInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<Dispatcher> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * Stores the providers without calling them, so building the factory triggers no dependency
   * lookup.
   */
  public TaskQueueAttachmentsInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  /**
   * Static shortcut for the constructor; nothing is resolved here.
   */
  public static TaskQueueAttachmentsInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new TaskQueueAttachmentsInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Accepts resolved values directly, so it can build an interactor without any provider.
   */
  public static TaskQueueAttachmentsInteractorImpl newInstance(InteractorRunner interactorExecutor,
      Dispatcher mainThread, OkHttpClientManager okHttpClientManager) {
    return new TaskQueueAttachmentsInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }

  /**
   * Each provider is queried once per call, in field order. A provider that throws makes this call
   * throw before any interactor exists.
   */
  @Override
  public TaskQueueAttachmentsInteractorImpl get() {
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }
}

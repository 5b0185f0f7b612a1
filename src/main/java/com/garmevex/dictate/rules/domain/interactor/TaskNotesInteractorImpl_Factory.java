/*
 * Supplies TaskNotesInteractorImpl objects from three providers held in final fields. The
 * constructor and create() store the providers only. get() resolves the runner, the Dispatcher and
 * the OkHttpClientManager and passes them via newInstance() to the interactor's constructor. Since
 * resolution waits for get(), a provider that throws affects only the request for an interactor,
 * not the building of this factory.
 */
package com.garmevex.dictate.rules.domain.interactor;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import async.executor.Dispatcher;

import async.executor.InteractorRunner;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Supplies TaskNotesInteractorImpl from three providers and caches nothing, so every get() constructs a fresh
 * interactor.
 */
public final class TaskNotesInteractorImpl_Factory implements Factory<TaskNotesInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<Dispatcher> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public TaskNotesInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  /**
   * Queries each provider once per call, in field order. Reuse of any dependency across
   * interactors depends on the providers' results.
   */
  @Override
  public TaskNotesInteractorImpl get() {
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  /**
   * Saves the three providers without resolving any of them.
   */
  public static TaskNotesInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new TaskNotesInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Works without providers, for callers that already hold the runner, dispatcher and client.
   */
  public static TaskNotesInteractorImpl newInstance(InteractorRunner interactorExecutor, Dispatcher mainThread,
      OkHttpClientManager okHttpClientManager) {
    return new TaskNotesInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}

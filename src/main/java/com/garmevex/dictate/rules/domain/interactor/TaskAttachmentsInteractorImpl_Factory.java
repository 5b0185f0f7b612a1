/*
 * Turns three stored providers into TaskAttachmentsInteractorImpl objects. The constructor and
 * create() only keep the providers. get() resolves one runner, one Dispatcher and one
 * OkHttpClientManager from them, and newInstance() passes those values to the interactor's
 * constructor. Because nothing is resolved before get(), an exception thrown by a provider
 * surfaces when an interactor is requested, not when the factory is built.
 */
package com.garmevex.dictate.rules.domain.interactor;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import async.executor.Dispatcher;

import async.executor.InteractorRunner;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Supplies TaskAttachmentsInteractorImpl from three providers and caches nothing, so every get() constructs a fresh
 * interactor.
 */
public final class TaskAttachmentsInteractorImpl_Factory implements Factory<TaskAttachmentsInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<Dispatcher> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public TaskAttachmentsInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  /**
   * Each provider is queried exactly once, in constructor order. Whether two interactors share a
   * runner, dispatcher or client depends only on what those providers return.
   */
  @Override
  public TaskAttachmentsInteractorImpl get() {
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static TaskAttachmentsInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new TaskAttachmentsInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Bypasses the providers, so a caller already holding the three objects can build an interactor
   * directly. The arguments keep the constructor's order.
   */
  public static TaskAttachmentsInteractorImpl newInstance(InteractorRunner interactorExecutor, Dispatcher mainThread,
      OkHttpClientManager okHttpClientManager) {
    return new TaskAttachmentsInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}

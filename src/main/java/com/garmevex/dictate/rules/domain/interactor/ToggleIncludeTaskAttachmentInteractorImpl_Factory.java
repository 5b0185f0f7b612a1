/*
 * Creates ToggleIncludeTaskAttachmentInteractorImpl objects from three providers held as fields.
 * Construction, through the constructor or create(), only records the providers. Each get()
 * resolves the runner, the Dispatcher and the OkHttpClientManager and forwards them through
 * newInstance() to the interactor's constructor, in that fixed order. Any failure inside a
 * provider is therefore raised from get() rather than when the factory is made.
 */
package com.garmevex.dictate.rules.domain.interactor;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import async.executor.Dispatcher;

import async.executor.InteractorRunner;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Supplies ToggleIncludeTaskAttachmentInteractorImpl from three providers and caches nothing, so every get() constructs a fresh
 * interactor.
 */
public final class ToggleIncludeTaskAttachmentInteractorImpl_Factory implements Factory<ToggleIncludeTaskAttachmentInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<Dispatcher> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public ToggleIncludeTaskAttachmentInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  /**
   * Asks every provider exactly once per call, left to right. Whether interactors share a
   * dependency follows from what each provider returns.
   */
  @Override
  public ToggleIncludeTaskAttachmentInteractorImpl get() {
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  /**
   * Records the providers without querying them.
   */
  public static ToggleIncludeTaskAttachmentInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new ToggleIncludeTaskAttachmentInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Builds an interactor from objects already in hand, passing them in the constructor's order.
   */
  public static ToggleIncludeTaskAttachmentInteractorImpl newInstance(InteractorRunner interactorExecutor, Dispatcher mainThread,
      OkHttpClientManager okHttpClientManager) {
    return new ToggleIncludeTaskAttachmentInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}

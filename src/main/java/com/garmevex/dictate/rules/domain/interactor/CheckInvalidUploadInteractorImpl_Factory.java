/*
 * Constructs CheckInvalidUploadInteractorImpl objects on demand for Dagger. The three stored
 * providers are resolved lazily: create() only wraps them, and each get() fetches an
 * InteractorRunner, a Dispatcher and an OkHttpClientManager before calling newInstance.
 */
package com.garmevex.dictate.rules.domain.interactor;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class CheckInvalidUploadInteractorImpl_Factory implements Factory<CheckInvalidUploadInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<Dispatcher> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public CheckInvalidUploadInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  /**
   * Equivalent to calling the constructor with the same three providers.
   */
  public static CheckInvalidUploadInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new CheckInvalidUploadInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Direct construction path with resolved values. Its parameter order mirrors the impl's
   * constructor, so reordering one requires reordering the other.
   */
  public static CheckInvalidUploadInteractorImpl newInstance(InteractorRunner interactorExecutor,
      Dispatcher mainThread, OkHttpClientManager okHttpClientManager) {
    return new CheckInvalidUploadInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }

  @Override
  public CheckInvalidUploadInteractorImpl get() {
    // No result is cached, so two get() calls give two distinct interactors.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }
}

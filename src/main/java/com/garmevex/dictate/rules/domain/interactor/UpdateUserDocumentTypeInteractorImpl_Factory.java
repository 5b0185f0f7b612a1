/*
 * Lets Dagger obtain UpdateUserDocumentTypeInteractorImpl objects built from an InteractorRunner,
 * a Dispatcher and an OkHttpClientManager. The factory holds only the three providers. No
 * dependency is resolved until get runs, which reads each provider once and passes the values to
 * newInstance.
 */
package com.garmevex.dictate.rules.domain.interactor;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import async.executor.Dispatcher;

import async.executor.InteractorRunner;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Holds providers rather than resolved objects, so each built interactor receives whatever the
 * providers return at the moment get is called.
 */
public final class UpdateUserDocumentTypeInteractorImpl_Factory implements Factory<UpdateUserDocumentTypeInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<Dispatcher> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public UpdateUserDocumentTypeInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  /**
   * Returns a new interactor on every call, with dependencies fetched runner first, then
   * dispatcher, then HTTP manager.
   */
  @Override
  public UpdateUserDocumentTypeInteractorImpl get() {
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  /**
   * Static counterpart of the constructor; it stores the same three providers without resolving
   * them.
   */
  public static UpdateUserDocumentTypeInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new UpdateUserDocumentTypeInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static UpdateUserDocumentTypeInteractorImpl newInstance(InteractorRunner interactorExecutor,
      Dispatcher mainThread, OkHttpClientManager okHttpClientManager) {
    return new UpdateUserDocumentTypeInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}

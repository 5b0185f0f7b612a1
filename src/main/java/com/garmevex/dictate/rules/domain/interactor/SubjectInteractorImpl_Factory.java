/*
 * Creates SubjectInteractorImpl instances for Dagger. The factory holds providers for the
 * interactor runner, the main-thread dispatcher and the OkHttpClientManager. get() resolves one of
 * each and routes them through newInstance() into the constructor.
 */
package com.garmevex.dictate.rules.domain.interactor;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import async.executor.Dispatcher;

import async.executor.InteractorRunner;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Supplies SubjectInteractorImpl from three providers and caches nothing, so every get() constructs a fresh
 * interactor.
 */
public final class SubjectInteractorImpl_Factory implements Factory<SubjectInteractorImpl> {
  /**
   * Read only in get(). The three provider fields are final and set once by the constructor.
   */
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<Dispatcher> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public SubjectInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public SubjectInteractorImpl get() {
    // Whether two interactors share a runner, a dispatcher or a client depends on the providers,
    // not on this factory.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static SubjectInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new SubjectInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Takes ready instances instead of providers; the parameter order matches the constructor.
   */
  public static SubjectInteractorImpl newInstance(InteractorRunner interactorExecutor, Dispatcher mainThread,
      OkHttpClientManager okHttpClientManager) {
    return new SubjectInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}

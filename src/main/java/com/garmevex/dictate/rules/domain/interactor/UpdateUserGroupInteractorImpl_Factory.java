/*
 * Builds UpdateUserGroupInteractorImpl for Dagger from three provided dependencies: an
 * InteractorRunner, a Dispatcher and an OkHttpClientManager. The constructor and create both just
 * store the providers. get resolves them left to right and passes the results to newInstance, the
 * only method that constructs the interactor.
 */
package com.garmevex.dictate.rules.domain.interactor;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import async.executor.Dispatcher;

import async.executor.InteractorRunner;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * The final provider fields are set once and never reassigned, so one factory can be asked for
 * interactors repeatedly from the same sources.
 */
public final class UpdateUserGroupInteractorImpl_Factory implements Factory<UpdateUserGroupInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<Dispatcher> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public UpdateUserGroupInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public UpdateUserGroupInteractorImpl get() {
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static UpdateUserGroupInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new UpdateUserGroupInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Takes resolved objects instead of providers, in the same order get supplies them.
   */
  public static UpdateUserGroupInteractorImpl newInstance(InteractorRunner interactorExecutor,
      Dispatcher mainThread, OkHttpClientManager okHttpClientManager) {
    return new UpdateUserGroupInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}

/*
 * Constructs UpdateUserSignatureInteractorImpl for Dagger from providers of an InteractorRunner, a
 * Dispatcher and an OkHttpClientManager. The providers are captured once and resolved lazily
 * inside get, which forwards the values to newInstance. That static method is the one place where
 * the interactor's constructor is invoked, so any change to its parameters must be mirrored in
 * get, create and this factory's constructor.
 */
package com.garmevex.dictate.rules.domain.interactor;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import async.executor.Dispatcher;

import async.executor.InteractorRunner;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdateUserSignatureInteractorImpl_Factory implements Factory<UpdateUserSignatureInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<Dispatcher> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public UpdateUserSignatureInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  /**
   * Dependencies are fetched in argument order, runner first, and a fresh interactor is returned
   * on every call.
   */
  @Override
  public UpdateUserSignatureInteractorImpl get() {
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static UpdateUserSignatureInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new UpdateUserSignatureInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static UpdateUserSignatureInteractorImpl newInstance(InteractorRunner interactorExecutor,
      Dispatcher mainThread, OkHttpClientManager okHttpClientManager) {
    return new UpdateUserSignatureInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}

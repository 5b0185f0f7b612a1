/*
 * Builds UpdateSubjectInteractorImpl objects for Dagger from an InteractorRunner and a Dispatcher,
 * each reached through an injected Provider. create wraps the two providers in a factory. get
 * resolves them on every call and newInstance does the actual construction, so both paths build
 * the interactor the same way.
 */
package com.garmevex.dictate.rules.domain.interactor;

import async.executor.Dispatcher;

import async.executor.InteractorRunner;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdateSubjectInteractorImpl_Factory implements Factory<UpdateSubjectInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<Dispatcher> mainThreadProvider;

  public UpdateSubjectInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
  }

  /**
   * Each call asks both providers again and constructs a new interactor. Java evaluates the
   * arguments left to right, so the runner is fetched before the dispatcher.
   */
  @Override
  public UpdateSubjectInteractorImpl get() {
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get());
  }

  public static UpdateSubjectInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider) {
    return new UpdateSubjectInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider);
  }

  public static UpdateSubjectInteractorImpl newInstance(InteractorRunner interactorExecutor,
      Dispatcher mainThread) {
    return new UpdateSubjectInteractorImpl(interactorExecutor, mainThread);
  }
}

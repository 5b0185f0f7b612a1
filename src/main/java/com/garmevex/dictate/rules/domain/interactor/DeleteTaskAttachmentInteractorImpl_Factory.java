/*
 * Dagger factory that builds DeleteTaskAttachmentInteractorImpl from an InteractorRunner, a
 * Dispatcher and an OkHttpClientManager. The providers are kept as final fields and read in get(),
 * which passes the three resolved values to newInstance and so to the impl's constructor.
 */
package com.garmevex.dictate.rules.domain.interactor;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class DeleteTaskAttachmentInteractorImpl_Factory implements Factory<DeleteTaskAttachmentInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<Dispatcher> mainThreadProvider;

  /**
   * Provider of the OkHttpClientManager, the third constructor argument.
   */
  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public DeleteTaskAttachmentInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  /**
   * Static wrapper around the constructor; it stores the providers without calling them.
   */
  public static DeleteTaskAttachmentInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new DeleteTaskAttachmentInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Allows construction from plain values. The argument order of runner, dispatcher, then client
   * manager must match the constructor.
   */
  public static DeleteTaskAttachmentInteractorImpl newInstance(InteractorRunner interactorExecutor,
      Dispatcher mainThread, OkHttpClientManager okHttpClientManager) {
    return new DeleteTaskAttachmentInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }

  @Override
  public DeleteTaskAttachmentInteractorImpl get() {
    // Builds a new interactor per call; nothing is cached.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }
}

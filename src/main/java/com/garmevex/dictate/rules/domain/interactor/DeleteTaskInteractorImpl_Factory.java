/*
 * Supplies DeleteTaskInteractorImpl to Dagger. It holds providers for an InteractorRunner, a
 * Dispatcher and an OkHttpClientManager, resolves all three on each get() and builds the
 * interactor through newInstance. create() is a static alias for the constructor.
 */
package com.garmevex.dictate.rules.domain.interactor;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class DeleteTaskInteractorImpl_Factory implements Factory<DeleteTaskInteractorImpl> {
  /**
   * Supplies the InteractorRunner given first to the constructor; its value is fetched anew on
   * each get().
   */
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<Dispatcher> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public DeleteTaskInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  public static DeleteTaskInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new DeleteTaskInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Same construction as get(), but the caller supplies the values instead of providers.
   */
  public static DeleteTaskInteractorImpl newInstance(InteractorRunner interactorExecutor,
      Dispatcher mainThread, OkHttpClientManager okHttpClientManager) {
    return new DeleteTaskInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }

  @Override
  public DeleteTaskInteractorImpl get() {
    // Arguments resolve left to right, so if a later provider fails, the earlier ones have already
    // been queried.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }
}

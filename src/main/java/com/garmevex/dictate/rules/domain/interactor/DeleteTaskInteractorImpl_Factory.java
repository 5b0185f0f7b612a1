package com.garmevex.dictate.rules.domain.interactor;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import app.provider.b;
import j.a.a;

/**
 * Holds suppliers for the executor, main thread and client manager. None is touched until get() is
 * called.
 */
public final class DeleteTaskInteractorImpl_Factory implements b<DeleteTaskInteractorImpl> {
  private final a<InteractorRunner> interactorExecutorProvider;

  private final a<Dispatcher> mainThreadProvider;

  private final a<OkHttpClientManager> okHttpClientManagerProvider;

  public DeleteTaskInteractorImpl_Factory(a<InteractorRunner> interactorExecutorProvider,
      a<Dispatcher> mainThreadProvider, a<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  public static DeleteTaskInteractorImpl_Factory create(a<InteractorRunner> interactorExecutorProvider,
      a<Dispatcher> mainThreadProvider, a<OkHttpClientManager> okHttpClientManagerProvider) {
    return new DeleteTaskInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Direct construction from values, bypassing suppliers. The argument order mirrors the
   * DeleteTaskInteractorImpl constructor exactly.
   */
  public static DeleteTaskInteractorImpl newInstance(InteractorRunner interactorExecutor,
      Dispatcher mainThread, OkHttpClientManager okHttpClientManager) {
    return new DeleteTaskInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }

  @Override
  public DeleteTaskInteractorImpl get() {
    // Each supplier is called once per get(), in argument order, and a new
    // DeleteTaskInteractorImpl is returned each time.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }
}

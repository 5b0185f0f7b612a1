/*
 * Dagger factory for SimpleUploadInteractorImpl. create() wraps the providers for the interactor
 * runner, the main-thread dispatcher and the OkHttpClientManager. get() resolves them and passes
 * the values to newInstance(), which calls the constructor.
 */
package com.garmevex.dictate.rules.domain.interactor;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Keeps suppliers, not instances: the executor, the main-thread dispatcher and the
 * OkHttpClientManager are resolved at every get(), which builds a new SimpleUploadInteractorImpl.
 */
public final class SimpleUploadInteractorImpl_Factory implements Factory<SimpleUploadInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<Dispatcher> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public SimpleUploadInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  /**
   * Only stores the providers; none of them is queried until get() runs.
   */
  public static SimpleUploadInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new SimpleUploadInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Lets callers that already hold the three dependencies build the interactor without providers.
   * The argument order must match the constructor's.
   */
  public static SimpleUploadInteractorImpl newInstance(InteractorRunner interactorExecutor,
      Dispatcher mainThread, OkHttpClientManager okHttpClientManager) {
    return new SimpleUploadInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }

  @Override
  public SimpleUploadInteractorImpl get() {
    // Java evaluates arguments left to right, so the runner, the dispatcher and the client are
    // fetched in that order. If any provider throws, the exception leaves get() and nothing is
    // built.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }
}

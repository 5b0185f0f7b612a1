/*
 * Builds DocumentTypeInteractorImpl objects for Dagger from an InteractorRunner, a Dispatcher and
 * an OkHttpClientManager. The constructor or create() captures the three providers once, and get()
 * resolves them on every call before delegating to newInstance, which invokes the impl's
 * constructor.
 */
package com.garmevex.dictate.rules.domain.interactor;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class DocumentTypeInteractorImpl_Factory implements Factory<DocumentTypeInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<Dispatcher> mainThreadProvider;

  /**
   * Source of the OkHttpClientManager, passed as the last constructor argument.
   */
  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public DocumentTypeInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  public static DocumentTypeInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new DocumentTypeInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * The parameter order of runner, dispatcher, then client manager has to match the
   * DocumentTypeInteractorImpl constructor.
   */
  public static DocumentTypeInteractorImpl newInstance(InteractorRunner interactorExecutor,
      Dispatcher mainThread, OkHttpClientManager okHttpClientManager) {
    return new DocumentTypeInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }

  @Override
  public DocumentTypeInteractorImpl get() {
    // Creates a distinct interactor each time; any reuse of dependencies depends on their
    // providers.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }
}

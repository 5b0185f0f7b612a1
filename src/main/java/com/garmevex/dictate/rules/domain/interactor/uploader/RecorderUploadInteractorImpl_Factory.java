/*
 * Produces RecorderUploadInteractorImpl instances from four providers: an InteractorRunner, a
 * Dispatcher, an OkHttpClientManager and a NetworkHelper. The providers are stored once, through
 * create or the constructor, and never replaced. Each get call reads one value from every
 * provider, in that order, and passes them to newInstance, which calls the constructor. The
 * factory keeps no instance, so any reuse of the client manager or helper comes from how the
 * providers themselves are scoped.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.helper.NetworkHelper;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecorderUploadInteractorImpl_Factory
        implements Factory<RecorderUploadInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<Dispatcher> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  private final Provider<NetworkHelper> networkHelperProvider;

  /**
   * Only stores the providers, so no dependency is built until get runs, and a null provider is
   * first noticed there.
   */
  public RecorderUploadInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider,
      Provider<NetworkHelper> networkHelperProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
    this.networkHelperProvider = networkHelperProvider;
  }

  public static RecorderUploadInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider,
      Provider<NetworkHelper> networkHelperProvider) {
    return new RecorderUploadInteractorImpl_Factory(
        interactorExecutorProvider,
        mainThreadProvider,
        okHttpClientManagerProvider,
        networkHelperProvider);
  }

  public static RecorderUploadInteractorImpl newInstance(
      InteractorRunner interactorExecutor,
      Dispatcher mainThread,
      OkHttpClientManager okHttpClientManager,
      NetworkHelper networkHelper) {
    return new RecorderUploadInteractorImpl(
        interactorExecutor, mainThread, okHttpClientManager, networkHelper);
  }

  @Override
  public RecorderUploadInteractorImpl get() {
    // Calls each provider's get once per invocation. If one provider throws, the providers after
    // it are not reached and no interactor is created.
    return newInstance(
        interactorExecutorProvider.get(),
        mainThreadProvider.get(),
        okHttpClientManagerProvider.get(),
        networkHelperProvider.get());
  }
}

/*
 * Supplies RecordingUploadInteractorBuilderImpl from providers of an InteractorRunner, a
 * Dispatcher, an OkHttpClientManager and a NetworkHelper. create and the constructor only store
 * the providers. get resolves each provider once per call, in declaration order, and forwards the
 * four values through newInstance to the builder's constructor. Every get returns a distinct
 * builder, because no instance is held between calls.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.builder;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.helper.NetworkHelper;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecordingUploadInteractorBuilderImpl_Factory
        implements Factory<RecordingUploadInteractorBuilderImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<Dispatcher> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  private final Provider<NetworkHelper> networkHelperProvider;

  public RecordingUploadInteractorBuilderImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider,
      Provider<NetworkHelper> networkHelperProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
    this.networkHelperProvider = networkHelperProvider;
  }

  /**
   * Static entry point for wiring the factory into the graph; it does the same as calling the
   * constructor.
   */
  public static RecordingUploadInteractorBuilderImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider,
      Provider<NetworkHelper> networkHelperProvider) {
    return new RecordingUploadInteractorBuilderImpl_Factory(
        interactorExecutorProvider,
        mainThreadProvider,
        okHttpClientManagerProvider,
        networkHelperProvider);
  }

  /**
   * Lets code that already holds the four dependencies build a builder without going through the
   * providers.
   */
  public static RecordingUploadInteractorBuilderImpl newInstance(
      InteractorRunner interactorExecutor,
      Dispatcher mainThread,
      OkHttpClientManager okHttpClientManager,
      NetworkHelper networkHelper) {
    return new RecordingUploadInteractorBuilderImpl(
        interactorExecutor, mainThread, okHttpClientManager, networkHelper);
  }

  @Override
  public RecordingUploadInteractorBuilderImpl get() {
    // A provider that throws ends the call before the builder exists, and the providers after it
    // are not consulted.
    return newInstance(
        interactorExecutorProvider.get(),
        mainThreadProvider.get(),
        okHttpClientManagerProvider.get(),
        networkHelperProvider.get());
  }
}

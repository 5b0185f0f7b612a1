/*
 * Supplies RecordingMixerInteractorBuilderImpl to the injection graph from an InteractorRunner
 * provider and a Dispatcher provider. create wraps the two providers once. Each get call then asks
 * both providers for a value and passes them through newInstance to the constructor, so every call
 * yields a new builder. Whether the dependencies are shared depends only on how the providers are
 * scoped.
 */
package com.garmevex.dictate.rules.domain.interactor.mixer.builder;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecordingMixerInteractorBuilderImpl_Factory
        implements Factory<RecordingMixerInteractorBuilderImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<Dispatcher> mainThreadProvider;

  public RecordingMixerInteractorBuilderImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
  }

  public static RecordingMixerInteractorBuilderImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider) {
    return new RecordingMixerInteractorBuilderImpl_Factory(
        interactorExecutorProvider, mainThreadProvider);
  }

  /**
   * Builds a builder directly from dependencies the caller already holds, without going through
   * the providers.
   */
  public static RecordingMixerInteractorBuilderImpl newInstance(
      InteractorRunner interactorExecutor, Dispatcher mainThread) {
    return new RecordingMixerInteractorBuilderImpl(interactorExecutor, mainThread);
  }

  @Override
  public RecordingMixerInteractorBuilderImpl get() {
    // A null provider given to the constructor fails here with a NullPointerException, not when
    // the factory is created.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get());
  }
}

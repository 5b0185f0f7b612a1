/*
 * Builds RecordingMixerInteractorImpl objects for the injection graph from two providers, one for
 * an InteractorRunner and one for a Dispatcher. The graph calls create once to wrap the providers,
 * then calls get each time it needs an instance. Each get pulls a fresh value from both providers
 * and hands them to newInstance, which runs the constructor, so this factory caches nothing.
 */
package com.garmevex.dictate.rules.domain.interactor.mixer;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecordingMixerInteractorImpl_Factory
        implements Factory<RecordingMixerInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<Dispatcher> mainThreadProvider;

  public RecordingMixerInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
  }

  public static RecordingMixerInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider) {
    return new RecordingMixerInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider);
  }

  public static RecordingMixerInteractorImpl newInstance(
      InteractorRunner interactorExecutor, Dispatcher mainThread) {
    return new RecordingMixerInteractorImpl(interactorExecutor, mainThread);
  }

  @Override
  public RecordingMixerInteractorImpl get() {
    // The runner is fetched before the dispatcher, which matches the order of the constructor's
    // parameters.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get());
  }
}

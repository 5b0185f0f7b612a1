/*
 * Dagger factory for RecordingMixerInteractorBuilder: get() resolves an InteractorRunner and a
 * Dispatcher from their Providers and asks RecordingMixerModule to build the builder from them.
 * The module's result, not an injected instance, is what gets null-checked and returned, so the
 * module controls what is produced.
 */
package com.garmevex.dictate.di.module;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder;
import javax.inject.Provider;

public final class RecordingMixerInteractorBuilderProvider implements Factory<RecordingMixerInteractorBuilder> {
  private final RecordingMixerModule module;

  /**
   * Supplies the InteractorRunner passed as the first module argument.
   */
  private final Provider<InteractorRunner> provider;

  /**
   * Supplies the Dispatcher, passed as the second module argument.
   */
  private final Provider<Dispatcher> sessionProvider;

  public RecordingMixerInteractorBuilderProvider(RecordingMixerModule module,
      Provider<InteractorRunner> provider, Provider<Dispatcher> sessionProvider) {
    this.module = module;
    this.provider = provider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public RecordingMixerInteractorBuilder get() {
    // The runner is resolved before the dispatcher, since Java evaluates arguments left to right.
    return provideRecordingMixerInteractorBuilder(module, provider.get(), sessionProvider.get());
  }

  public static RecordingMixerInteractorBuilderProvider create(RecordingMixerModule module,
      Provider<InteractorRunner> provider, Provider<Dispatcher> sessionProvider) {
    return new RecordingMixerInteractorBuilderProvider(module, provider, sessionProvider);
  }

  public static RecordingMixerInteractorBuilder provideRecordingMixerInteractorBuilder(
      RecordingMixerModule instance, InteractorRunner runner, Dispatcher dispatcher) {
    return Preconditions.checkNotNull(instance.provideRecordingMixerInteractorBuilder(runner, dispatcher), "Cannot return null from a non-@Nullable @Provides method");
  }
}

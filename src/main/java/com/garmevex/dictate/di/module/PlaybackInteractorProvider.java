/*
 * Dagger factory for PlaybackInteractor: get() obtains a PlaybackInteractorImpl from the Provider,
 * passes it to PlaybackModule, and returns that impl after Preconditions.checkNotNull.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.PlaybackInteractor;
import com.garmevex.dictate.rules.domain.interactor.PlaybackInteractorImpl;
import javax.inject.Provider;

public final class PlaybackInteractorProvider implements Factory<PlaybackInteractor> {
  /**
   * PlaybackPresenterProvider is built on the same module type.
   */
  private final PlaybackModule module;

  private final Provider<PlaybackInteractorImpl> provider;

  public PlaybackInteractorProvider(PlaybackModule module, Provider<PlaybackInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  /**
   * Each call re-enters provider.get() and the module; there is no memoized value here.
   */
  @Override
  public PlaybackInteractor get() {
    return providePlaybackInteractor(module, provider.get());
  }

  public static PlaybackInteractorProvider create(PlaybackModule module,
      Provider<PlaybackInteractorImpl> provider) {
    return new PlaybackInteractorProvider(module, provider);
  }

  public static PlaybackInteractor providePlaybackInteractor(PlaybackModule instance,
      PlaybackInteractorImpl impl) {
    instance.providePlaybackInteractor(impl);
    // The impl returned here is the one the module was just handed.
    return Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
  }
}

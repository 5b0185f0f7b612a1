/*
 * Dagger factory for PlaybackPresenter: each get() takes a PlaybackPresenterImpl, lets
 * PlaybackModule see it, and returns the impl once Preconditions.checkNotNull has passed it.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.presenter.PlaybackPresenter;
import com.garmevex.dictate.rules.presenter.PlaybackPresenterImpl;
import javax.inject.Provider;

public final class PlaybackPresenterProvider implements Factory<PlaybackPresenter> {
  private final PlaybackModule module;

  /**
   * Source of the concrete presenter handed to the module.
   */
  private final Provider<PlaybackPresenterImpl> provider;

  public PlaybackPresenterProvider(PlaybackModule module, Provider<PlaybackPresenterImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public PlaybackPresenter get() {
    return providePlaybackPresenter(module, provider.get());
  }

  /**
   * Wraps module and provider without calling either; work starts on get().
   */
  public static PlaybackPresenterProvider create(PlaybackModule module,
      Provider<PlaybackPresenterImpl> provider) {
    return new PlaybackPresenterProvider(module, provider);
  }

  public static PlaybackPresenter providePlaybackPresenter(PlaybackModule instance,
      PlaybackPresenterImpl impl) {
    // The module's result is not kept; impl flows on to the check.
    instance.providePlaybackPresenter(impl);
    return Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
  }
}

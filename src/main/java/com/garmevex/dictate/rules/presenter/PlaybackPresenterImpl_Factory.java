/*
 * Creates PlaybackPresenterImpl by drawing a PlaybackInteractor from the stored provider on each
 * get call and handing it through newInstance to the constructor, so every call gives a new
 * presenter.
 */
package com.garmevex.dictate.rules.presenter;

import com.garmevex.dictate.rules.domain.interactor.PlaybackInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlaybackPresenterImpl_Factory implements Factory<PlaybackPresenterImpl> {
  private final Provider<PlaybackInteractor> playbackInteractorProvider;

  public PlaybackPresenterImpl_Factory(Provider<PlaybackInteractor> playbackInteractorProvider) {
    this.playbackInteractorProvider = playbackInteractorProvider;
  }

  public static PlaybackPresenterImpl_Factory create(
      Provider<PlaybackInteractor> playbackInteractorProvider) {
    return new PlaybackPresenterImpl_Factory(playbackInteractorProvider);
  }

  /**
   * Lets a caller that already holds a PlaybackInteractor build the presenter without a provider.
   */
  public static PlaybackPresenterImpl newInstance(PlaybackInteractor playbackInteractor) {
    return new PlaybackPresenterImpl(playbackInteractor);
  }

  @Override
  public PlaybackPresenterImpl get() {
    return newInstance(playbackInteractorProvider.get());
  }
}

/*
 * Assembles HomePresenterImpl from four providers: a SyncInteractor, a
 * CheckInvalidUploadInteractor, an InvalidateUserInteractor and a RecordingMixerInteractorBuilder.
 * create or the constructor stores them as final fields without calling them. Each get call
 * resolves all four, in that order, and passes them to newInstance, which calls the presenter's
 * constructor. Because no instance is kept, every call yields a distinct presenter, and whether
 * presenters share their interactors depends on the providers alone.
 */
package com.garmevex.dictate.rules.presenter;

import com.garmevex.dictate.rules.domain.interactor.CheckInvalidUploadInteractor;
import com.garmevex.dictate.rules.domain.interactor.InvalidateUserInteractor;
import com.garmevex.dictate.rules.domain.interactor.SyncInteractor;
import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomePresenterImpl_Factory implements Factory<HomePresenterImpl> {
  private final Provider<SyncInteractor> syncInteractorProvider;

  private final Provider<CheckInvalidUploadInteractor> checkInvalidUploadInteractorProvider;

  private final Provider<InvalidateUserInteractor> invalidateUserInteractorProvider;

  private final Provider<RecordingMixerInteractorBuilder> mixerInteractorBuilderProvider;

  /**
   * Storing providers rather than values puts off building the four dependencies until get is
   * called.
   */
  public HomePresenterImpl_Factory(
      Provider<SyncInteractor> syncInteractorProvider,
      Provider<CheckInvalidUploadInteractor> checkInvalidUploadInteractorProvider,
      Provider<InvalidateUserInteractor> invalidateUserInteractorProvider,
      Provider<RecordingMixerInteractorBuilder> mixerInteractorBuilderProvider) {
    this.syncInteractorProvider = syncInteractorProvider;
    this.checkInvalidUploadInteractorProvider = checkInvalidUploadInteractorProvider;
    this.invalidateUserInteractorProvider = invalidateUserInteractorProvider;
    this.mixerInteractorBuilderProvider = mixerInteractorBuilderProvider;
  }

  public static HomePresenterImpl_Factory create(
      Provider<SyncInteractor> syncInteractorProvider,
      Provider<CheckInvalidUploadInteractor> checkInvalidUploadInteractorProvider,
      Provider<InvalidateUserInteractor> invalidateUserInteractorProvider,
      Provider<RecordingMixerInteractorBuilder> mixerInteractorBuilderProvider) {
    return new HomePresenterImpl_Factory(
        syncInteractorProvider,
        checkInvalidUploadInteractorProvider,
        invalidateUserInteractorProvider,
        mixerInteractorBuilderProvider);
  }

  /**
   * The constructor takes the sync interactor, the invalid-upload check, the user invalidation
   * interactor and the mixer builder, in that order. All four types differ, so a swapped argument
   * fails to compile rather than misbehaving at run time.
   */
  public static HomePresenterImpl newInstance(
      SyncInteractor syncInteractor,
      CheckInvalidUploadInteractor checkInvalidUploadInteractor,
      InvalidateUserInteractor invalidateUserInteractor,
      RecordingMixerInteractorBuilder mixerInteractorBuilder) {
    return new HomePresenterImpl(
        syncInteractor, checkInvalidUploadInteractor, invalidateUserInteractor, mixerInteractorBuilder);
  }

  @Override
  public HomePresenterImpl get() {
    // A failure in any provider ends the call before the later providers run and before a
    // presenter exists.
    return newInstance(
        syncInteractorProvider.get(),
        checkInvalidUploadInteractorProvider.get(),
        invalidateUserInteractorProvider.get(),
        mixerInteractorBuilderProvider.get());
  }
}

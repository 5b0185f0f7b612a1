/*
 * Supplies FirebaseInstanceIdPresenterImpl with a FirebaseTokenInteractor. Each get call pulls one
 * interactor from the stored provider and passes it through newInstance to the constructor,
 * returning a new presenter each time.
 */
package com.garmevex.dictate.rules.presenter;

import com.garmevex.dictate.rules.domain.interactor.FirebaseTokenInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FirebaseInstanceIdPresenterImpl_Factory
        implements Factory<FirebaseInstanceIdPresenterImpl> {
  private final Provider<FirebaseTokenInteractor> interactorProvider;

  public FirebaseInstanceIdPresenterImpl_Factory(
      Provider<FirebaseTokenInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  public static FirebaseInstanceIdPresenterImpl_Factory create(
      Provider<FirebaseTokenInteractor> interactorProvider) {
    return new FirebaseInstanceIdPresenterImpl_Factory(interactorProvider);
  }

  /**
   * Builds the presenter directly from an interactor the caller already holds, without a provider.
   */
  public static FirebaseInstanceIdPresenterImpl newInstance(FirebaseTokenInteractor interactor) {
    return new FirebaseInstanceIdPresenterImpl(interactor);
  }

  @Override
  public FirebaseInstanceIdPresenterImpl get() {
    return newInstance(interactorProvider.get());
  }
}

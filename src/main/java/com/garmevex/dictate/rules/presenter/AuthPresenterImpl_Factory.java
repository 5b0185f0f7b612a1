/*
 * Creates AuthPresenterImpl for the injection graph. On each call, get fetches an AuthInteractor
 * from the stored provider and passes it through newInstance to the constructor, returning a new
 * presenter every time.
 */
package com.garmevex.dictate.rules.presenter;

import com.garmevex.dictate.rules.domain.interactor.AuthInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthPresenterImpl_Factory implements Factory<AuthPresenterImpl> {
  private final Provider<AuthInteractor> interactorProvider;

  public AuthPresenterImpl_Factory(Provider<AuthInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  public static AuthPresenterImpl_Factory create(Provider<AuthInteractor> interactorProvider) {
    return new AuthPresenterImpl_Factory(interactorProvider);
  }

  /**
   * Skips the provider when an AuthInteractor is already at hand.
   */
  public static AuthPresenterImpl newInstance(AuthInteractor interactor) {
    return new AuthPresenterImpl(interactor);
  }

  @Override
  public AuthPresenterImpl get() {
    return newInstance(interactorProvider.get());
  }
}

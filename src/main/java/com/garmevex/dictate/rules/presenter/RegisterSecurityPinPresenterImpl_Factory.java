/*
 * Builds RegisterSecurityPinPresenterImpl from one stored provider of
 * RegisterSecurityPinInteractor, resolved on each get().
 */
package com.garmevex.dictate.rules.presenter;

import com.garmevex.dictate.rules.domain.interactor.RegisterSecurityPinInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RegisterSecurityPinPresenterImpl_Factory implements Factory<RegisterSecurityPinPresenterImpl> {
  private final Provider<RegisterSecurityPinInteractor> interactorProvider;

  public RegisterSecurityPinPresenterImpl_Factory(
      Provider<RegisterSecurityPinInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  @Override
  public RegisterSecurityPinPresenterImpl get() {
    // Resolves the interactor and builds a new presenter on every call; a null provider fails
    // here, not in the constructor.
    return newInstance(interactorProvider.get());
  }

  public static RegisterSecurityPinPresenterImpl_Factory create(
      Provider<RegisterSecurityPinInteractor> interactorProvider) {
    return new RegisterSecurityPinPresenterImpl_Factory(interactorProvider);
  }

  public static RegisterSecurityPinPresenterImpl newInstance(
      RegisterSecurityPinInteractor interactor) {
    return new RegisterSecurityPinPresenterImpl(interactor);
  }
}

/*
 * Builds RecoveryPasswordPresenterImpl from one provider of RecoveryPasswordInteractor, resolving
 * that interactor each time get() is called.
 */
package com.garmevex.dictate.rules.presenter;

import com.garmevex.dictate.rules.domain.interactor.RecoveryPasswordInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecoveryPasswordPresenterImpl_Factory implements Factory<RecoveryPasswordPresenterImpl> {
  private final Provider<RecoveryPasswordInteractor> recoveryPasswordInteractorProvider;

  public RecoveryPasswordPresenterImpl_Factory(
      Provider<RecoveryPasswordInteractor> recoveryPasswordInteractorProvider) {
    this.recoveryPasswordInteractorProvider = recoveryPasswordInteractorProvider;
  }

  @Override
  public RecoveryPasswordPresenterImpl get() {
    // Each call asks the provider again and constructs a new presenter, so two get() calls never
    // return the same presenter object.
    return newInstance(recoveryPasswordInteractorProvider.get());
  }

  public static RecoveryPasswordPresenterImpl_Factory create(
      Provider<RecoveryPasswordInteractor> recoveryPasswordInteractorProvider) {
    return new RecoveryPasswordPresenterImpl_Factory(recoveryPasswordInteractorProvider);
  }

  public static RecoveryPasswordPresenterImpl newInstance(
      RecoveryPasswordInteractor recoveryPasswordInteractor) {
    return new RecoveryPasswordPresenterImpl(recoveryPasswordInteractor);
  }
}

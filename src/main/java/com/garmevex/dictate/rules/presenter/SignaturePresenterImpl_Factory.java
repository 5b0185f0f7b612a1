/*
 * Builds SignaturePresenterImpl from one provider of UpdateUserSignatureInteractor, resolving the
 * interactor only when get() runs.
 */
package com.garmevex.dictate.rules.presenter;

import com.garmevex.dictate.rules.domain.interactor.UpdateUserSignatureInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SignaturePresenterImpl_Factory implements Factory<SignaturePresenterImpl> {
  private final Provider<UpdateUserSignatureInteractor> interactorProvider;

  public SignaturePresenterImpl_Factory(
      Provider<UpdateUserSignatureInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  @Override
  public SignaturePresenterImpl get() {
    // Asks the provider on each call and wraps the result in a new presenter, so every get()
    // returns a distinct presenter.
    return newInstance(interactorProvider.get());
  }

  public static SignaturePresenterImpl_Factory create(
      Provider<UpdateUserSignatureInteractor> interactorProvider) {
    return new SignaturePresenterImpl_Factory(interactorProvider);
  }

  public static SignaturePresenterImpl newInstance(UpdateUserSignatureInteractor interactor) {
    return new SignaturePresenterImpl(interactor);
  }
}

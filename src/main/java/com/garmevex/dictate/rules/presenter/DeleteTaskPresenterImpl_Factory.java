/*
 * Creates a fresh DeleteTaskPresenterImpl on each get call, wiring in a DeleteTaskInteractor
 * obtained from the provider stored by create or the constructor.
 */
package com.garmevex.dictate.rules.presenter;

import com.garmevex.dictate.rules.domain.interactor.DeleteTaskInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeleteTaskPresenterImpl_Factory implements Factory<DeleteTaskPresenterImpl> {
  private final Provider<DeleteTaskInteractor> interactorProvider;

  public DeleteTaskPresenterImpl_Factory(Provider<DeleteTaskInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  public static DeleteTaskPresenterImpl_Factory create(
      Provider<DeleteTaskInteractor> interactorProvider) {
    return new DeleteTaskPresenterImpl_Factory(interactorProvider);
  }

  public static DeleteTaskPresenterImpl newInstance(DeleteTaskInteractor interactor) {
    return new DeleteTaskPresenterImpl(interactor);
  }

  @Override
  public DeleteTaskPresenterImpl get() {
    // The provider is resolved on every call, so whether presenters share an interactor is decided
    // by the provider's scoping, not here.
    return newInstance(interactorProvider.get());
  }
}

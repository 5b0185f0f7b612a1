/*
 * Supplies ContactMailPresenterImpl with an UpdateUserContactEmailInteractor. The provider is
 * stored once, and each get call asks it for an interactor and builds a new presenter around it
 * through newInstance.
 */
package com.garmevex.dictate.rules.presenter;

import com.garmevex.dictate.rules.domain.interactor.UpdateUserContactEmailInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContactMailPresenterImpl_Factory implements Factory<ContactMailPresenterImpl> {
  private final Provider<UpdateUserContactEmailInteractor> interactorProvider;

  public ContactMailPresenterImpl_Factory(
      Provider<UpdateUserContactEmailInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  public static ContactMailPresenterImpl_Factory create(
      Provider<UpdateUserContactEmailInteractor> interactorProvider) {
    return new ContactMailPresenterImpl_Factory(interactorProvider);
  }

  public static ContactMailPresenterImpl newInstance(UpdateUserContactEmailInteractor interactor) {
    return new ContactMailPresenterImpl(interactor);
  }

  @Override
  public ContactMailPresenterImpl get() {
    // No instance is cached here, and a null provider given at construction shows up as a
    // NullPointerException on this line.
    return newInstance(interactorProvider.get());
  }
}

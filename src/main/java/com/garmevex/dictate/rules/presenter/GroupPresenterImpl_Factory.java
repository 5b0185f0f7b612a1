/*
 * Creates GroupPresenterImpl from a GroupInteractor provider and an UpdateUserGroupInteractor
 * provider. Each get call resolves both providers, the group interactor first, and passes the two
 * values through newInstance to the constructor. The factory keeps only the providers, so every
 * call yields a new presenter.
 */
package com.garmevex.dictate.rules.presenter;

import com.garmevex.dictate.rules.domain.interactor.GroupInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserGroupInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GroupPresenterImpl_Factory implements Factory<GroupPresenterImpl> {
  private final Provider<GroupInteractor> groupInteractorProvider;

  private final Provider<UpdateUserGroupInteractor> updateUserGroupInteractorProvider;

  public GroupPresenterImpl_Factory(
      Provider<GroupInteractor> groupInteractorProvider,
      Provider<UpdateUserGroupInteractor> updateUserGroupInteractorProvider) {
    this.groupInteractorProvider = groupInteractorProvider;
    this.updateUserGroupInteractorProvider = updateUserGroupInteractorProvider;
  }

  public static GroupPresenterImpl_Factory create(
      Provider<GroupInteractor> groupInteractorProvider,
      Provider<UpdateUserGroupInteractor> updateUserGroupInteractorProvider) {
    return new GroupPresenterImpl_Factory(groupInteractorProvider, updateUserGroupInteractorProvider);
  }

  /**
   * Argument order mirrors the constructor: the group interactor, then the update interactor.
   */
  public static GroupPresenterImpl newInstance(
      GroupInteractor groupInteractor, UpdateUserGroupInteractor updateUserGroupInteractor) {
    return new GroupPresenterImpl(groupInteractor, updateUserGroupInteractor);
  }

  @Override
  public GroupPresenterImpl get() {
    // If the first provider throws, the second is never called and no presenter is made.
    return newInstance(groupInteractorProvider.get(), updateUserGroupInteractorProvider.get());
  }
}

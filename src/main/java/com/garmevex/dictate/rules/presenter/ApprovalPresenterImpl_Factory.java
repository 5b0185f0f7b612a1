/*
 * Builds ApprovalPresenterImpl from a single UpdateTaskInteractor provider. create or the
 * constructor stores the provider. Each get fetches one interactor from it and passes it to
 * newInstance, which calls the presenter's constructor.
 */
package com.garmevex.dictate.rules.presenter;

import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractor;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Supplies ApprovalPresenterImpl from the provider of its approval interactor; caches nothing.
 */
public final class ApprovalPresenterImpl_Factory implements Factory<ApprovalPresenterImpl> {
  private final Provider<UpdateTaskInteractor> updateTaskInteractorProvider;

  public ApprovalPresenterImpl_Factory(Provider<UpdateTaskInteractor> updateTaskInteractorProvider) {
    this.updateTaskInteractorProvider = updateTaskInteractorProvider;
  }

  @Override
  public ApprovalPresenterImpl get() {
    // The provider is queried on every call, so two presenters share an interactor only if that
    // provider returns the same object.
    return newInstance(updateTaskInteractorProvider.get());
  }

  public static ApprovalPresenterImpl_Factory create(Provider<UpdateTaskInteractor> updateTaskInteractorProvider) {
    return new ApprovalPresenterImpl_Factory(updateTaskInteractorProvider);
  }

  public static ApprovalPresenterImpl newInstance(UpdateTaskInteractor updateTaskInteractor) {
    return new ApprovalPresenterImpl(updateTaskInteractor);
  }
}

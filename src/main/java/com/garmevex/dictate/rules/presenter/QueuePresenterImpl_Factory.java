/*
 * Builds QueuePresenterImpl from providers of an UpdateTaskInteractor, an
 * UpdateTaskPriorityInteractor and a RejectTaskInteractor. The providers are stored once and not
 * called until get. get resolves each of them per call, in that order, and passes the three values
 * to newInstance, which invokes the constructor. Every call produces a new presenter, and any
 * sharing of interactors with other presenters comes from the providers' scoping.
 */
package com.garmevex.dictate.rules.presenter;

import com.garmevex.dictate.rules.domain.interactor.RejectTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class QueuePresenterImpl_Factory implements Factory<QueuePresenterImpl> {
  private final Provider<UpdateTaskInteractor> updateTaskInteractorProvider;

  private final Provider<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider;

  private final Provider<RejectTaskInteractor> rejectTaskInteractorProvider;

  /**
   * Holds the providers without resolving them, so a null provider is only noticed when get runs.
   */
  public QueuePresenterImpl_Factory(
      Provider<UpdateTaskInteractor> updateTaskInteractorProvider,
      Provider<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider,
      Provider<RejectTaskInteractor> rejectTaskInteractorProvider) {
    this.updateTaskInteractorProvider = updateTaskInteractorProvider;
    this.updateTaskPriorityInteractorProvider = updateTaskPriorityInteractorProvider;
    this.rejectTaskInteractorProvider = rejectTaskInteractorProvider;
  }

  public static QueuePresenterImpl_Factory create(
      Provider<UpdateTaskInteractor> updateTaskInteractorProvider,
      Provider<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider,
      Provider<RejectTaskInteractor> rejectTaskInteractorProvider) {
    return new QueuePresenterImpl_Factory(
        updateTaskInteractorProvider,
        updateTaskPriorityInteractorProvider,
        rejectTaskInteractorProvider);
  }

  /**
   * Parameter order matches the constructor: the update interactor, then the priority update
   * interactor, then the reject interactor.
   */
  public static QueuePresenterImpl newInstance(
      UpdateTaskInteractor updateTaskInteractor,
      UpdateTaskPriorityInteractor updateTaskPriorityInteractor,
      RejectTaskInteractor rejectTaskInteractor) {
    return new QueuePresenterImpl(
        updateTaskInteractor, updateTaskPriorityInteractor, rejectTaskInteractor);
  }

  @Override
  public QueuePresenterImpl get() {
    // If any provider throws, the later providers are skipped and no presenter is returned.
    return newInstance(
        updateTaskInteractorProvider.get(),
        updateTaskPriorityInteractorProvider.get(),
        rejectTaskInteractorProvider.get());
  }
}

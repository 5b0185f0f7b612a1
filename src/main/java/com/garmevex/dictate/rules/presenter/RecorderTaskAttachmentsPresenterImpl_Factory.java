/*
 * Builds RecorderTaskAttachmentsPresenterImpl from one provider of TaskQueueAttachmentsInteractor,
 * resolving that interactor only when get() is called.
 */
package com.garmevex.dictate.rules.presenter;

import com.garmevex.dictate.rules.domain.interactor.TaskQueueAttachmentsInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecorderTaskAttachmentsPresenterImpl_Factory implements Factory<RecorderTaskAttachmentsPresenterImpl> {
  private final Provider<TaskQueueAttachmentsInteractor> taskQueueAttachmentsInteractorProvider;

  public RecorderTaskAttachmentsPresenterImpl_Factory(
      Provider<TaskQueueAttachmentsInteractor> taskQueueAttachmentsInteractorProvider) {
    this.taskQueueAttachmentsInteractorProvider = taskQueueAttachmentsInteractorProvider;
  }

  @Override
  public RecorderTaskAttachmentsPresenterImpl get() {
    // Queries the provider on every call, so each get() yields a new presenter holding whatever
    // interactor the provider returns at that moment.
    return newInstance(taskQueueAttachmentsInteractorProvider.get());
  }

  public static RecorderTaskAttachmentsPresenterImpl_Factory create(
      Provider<TaskQueueAttachmentsInteractor> taskQueueAttachmentsInteractorProvider) {
    return new RecorderTaskAttachmentsPresenterImpl_Factory(taskQueueAttachmentsInteractorProvider);
  }

  public static RecorderTaskAttachmentsPresenterImpl newInstance(
      TaskQueueAttachmentsInteractor taskQueueAttachmentsInteractor) {
    return new RecorderTaskAttachmentsPresenterImpl(taskQueueAttachmentsInteractor);
  }
}

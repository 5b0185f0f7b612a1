/*
 * Builds TaskAttachmentUploadPresenterImpl from one provider of TaskAttachmentUploadInteractor,
 * deferring resolution of the interactor until get() is called.
 */
package com.garmevex.dictate.rules.presenter;

import com.garmevex.dictate.rules.domain.interactor.TaskAttachmentUploadInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskAttachmentUploadPresenterImpl_Factory implements Factory<TaskAttachmentUploadPresenterImpl> {
  private final Provider<TaskAttachmentUploadInteractor> taskAttachmentUploadInteractorProvider;

  public TaskAttachmentUploadPresenterImpl_Factory(
      Provider<TaskAttachmentUploadInteractor> taskAttachmentUploadInteractorProvider) {
    this.taskAttachmentUploadInteractorProvider = taskAttachmentUploadInteractorProvider;
  }

  @Override
  public TaskAttachmentUploadPresenterImpl get() {
    // Every call resolves the interactor anew and constructs a new presenter; an exception from
    // the provider propagates and no presenter is returned.
    return newInstance(taskAttachmentUploadInteractorProvider.get());
  }

  public static TaskAttachmentUploadPresenterImpl_Factory create(
      Provider<TaskAttachmentUploadInteractor> taskAttachmentUploadInteractorProvider) {
    return new TaskAttachmentUploadPresenterImpl_Factory(taskAttachmentUploadInteractorProvider);
  }

  public static TaskAttachmentUploadPresenterImpl newInstance(
      TaskAttachmentUploadInteractor taskAttachmentUploadInteractor) {
    return new TaskAttachmentUploadPresenterImpl(taskAttachmentUploadInteractor);
  }
}

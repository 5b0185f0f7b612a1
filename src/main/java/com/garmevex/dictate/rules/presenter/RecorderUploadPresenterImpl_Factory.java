/*
 * Builds RecorderUploadPresenterImpl from two providers, one for a
 * RecordingUploadInteractorBuilder and one for an UpdateTaskQueueInteractor. The constructor and
 * create only store them; get() resolves both and passes them to newInstance.
 */
package com.garmevex.dictate.rules.presenter;

import com.garmevex.dictate.rules.domain.interactor.UpdateTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.uploader.builder.RecordingUploadInteractorBuilder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecorderUploadPresenterImpl_Factory implements Factory<RecorderUploadPresenterImpl> {
  private final Provider<RecordingUploadInteractorBuilder> uploaderInteractorBuilderProvider;

  private final Provider<UpdateTaskQueueInteractor> updateTaskQueueInteractorProvider;

  public RecorderUploadPresenterImpl_Factory(
      Provider<RecordingUploadInteractorBuilder> uploaderInteractorBuilderProvider,
      Provider<UpdateTaskQueueInteractor> updateTaskQueueInteractorProvider) {
    this.uploaderInteractorBuilderProvider = uploaderInteractorBuilderProvider;
    this.updateTaskQueueInteractorProvider = updateTaskQueueInteractorProvider;
  }

  @Override
  public RecorderUploadPresenterImpl get() {
    // The uploader builder provider is queried before the update provider, so a failure in the
    // first leaves the second untouched and returns no presenter.
    return newInstance(uploaderInteractorBuilderProvider.get(), updateTaskQueueInteractorProvider.get());
  }

  public static RecorderUploadPresenterImpl_Factory create(
      Provider<RecordingUploadInteractorBuilder> uploaderInteractorBuilderProvider,
      Provider<UpdateTaskQueueInteractor> updateTaskQueueInteractorProvider) {
    return new RecorderUploadPresenterImpl_Factory(uploaderInteractorBuilderProvider, updateTaskQueueInteractorProvider);
  }

  public static RecorderUploadPresenterImpl newInstance(
      RecordingUploadInteractorBuilder uploaderInteractorBuilder,
      UpdateTaskQueueInteractor updateTaskQueueInteractor) {
    // Argument order matches the presenter constructor: builder first, then the task-queue
    // updater.
    return new RecorderUploadPresenterImpl(uploaderInteractorBuilder, updateTaskQueueInteractor);
  }
}

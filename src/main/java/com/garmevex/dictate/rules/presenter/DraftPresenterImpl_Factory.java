/*
 * Builds DraftPresenterImpl from three providers: one for UpdateTaskPriorityInteractor, one for
 * RecordingMixerInteractorBuilder and one for DeleteTaskQueueInteractor. The providers are
 * captured once through create or the constructor. get then draws one value from each, in that
 * order, and passes them to newInstance, which invokes the constructor. Nothing is cached, so each
 * get returns a separate presenter, and the mixer builder it receives is new or shared only as its
 * own provider decides.
 */
package com.garmevex.dictate.rules.presenter;

import com.garmevex.dictate.rules.domain.interactor.DeleteTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractor;
import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DraftPresenterImpl_Factory implements Factory<DraftPresenterImpl> {
  private final Provider<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider;

  private final Provider<RecordingMixerInteractorBuilder> recordingMixerInteractorBuilderProvider;

  private final Provider<DeleteTaskQueueInteractor> deleteTaskQueueInteractorProvider;

  /**
   * Only stores the providers; none of them is called until get.
   */
  public DraftPresenterImpl_Factory(
      Provider<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider,
      Provider<RecordingMixerInteractorBuilder> recordingMixerInteractorBuilderProvider,
      Provider<DeleteTaskQueueInteractor> deleteTaskQueueInteractorProvider) {
    this.updateTaskPriorityInteractorProvider = updateTaskPriorityInteractorProvider;
    this.recordingMixerInteractorBuilderProvider = recordingMixerInteractorBuilderProvider;
    this.deleteTaskQueueInteractorProvider = deleteTaskQueueInteractorProvider;
  }

  public static DraftPresenterImpl_Factory create(
      Provider<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider,
      Provider<RecordingMixerInteractorBuilder> recordingMixerInteractorBuilderProvider,
      Provider<DeleteTaskQueueInteractor> deleteTaskQueueInteractorProvider) {
    return new DraftPresenterImpl_Factory(
        updateTaskPriorityInteractorProvider,
        recordingMixerInteractorBuilderProvider,
        deleteTaskQueueInteractorProvider);
  }

  /**
   * Parameters follow the constructor: the priority interactor, then the mixer builder, then the
   * queue deletion interactor.
   */
  public static DraftPresenterImpl newInstance(
      UpdateTaskPriorityInteractor updateTaskPriorityInteractor,
      RecordingMixerInteractorBuilder recordingMixerInteractorBuilder,
      DeleteTaskQueueInteractor deleteTaskQueueInteractor) {
    return new DraftPresenterImpl(
        updateTaskPriorityInteractor,
        recordingMixerInteractorBuilder,
        deleteTaskQueueInteractor);
  }

  @Override
  public DraftPresenterImpl get() {
    // An exception from any provider stops the call before the presenter is built.
    return newInstance(
        updateTaskPriorityInteractorProvider.get(),
        recordingMixerInteractorBuilderProvider.get(),
        deleteTaskQueueInteractorProvider.get());
  }
}

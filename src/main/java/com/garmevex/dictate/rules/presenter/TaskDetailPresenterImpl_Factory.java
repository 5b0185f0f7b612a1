/*
 * Builds TaskDetailPresenterImpl from three providers, for the task-detail, task-update and
 * send-back interactors. Construction only stores the providers; each get() resolves them in order
 * and passes them to newInstance.
 */
package com.garmevex.dictate.rules.presenter;

import com.garmevex.dictate.rules.domain.interactor.SendBackTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.TaskDetailInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskDetailPresenterImpl_Factory implements Factory<TaskDetailPresenterImpl> {
  private final Provider<TaskDetailInteractor> taskDetailInteractorProvider;

  private final Provider<UpdateTaskInteractor> updateTaskInteractorProvider;

  private final Provider<SendBackTaskInteractor> sendBackTaskInteractorProvider;

  public TaskDetailPresenterImpl_Factory(
      Provider<TaskDetailInteractor> taskDetailInteractorProvider,
      Provider<UpdateTaskInteractor> updateTaskInteractorProvider,
      Provider<SendBackTaskInteractor> sendBackTaskInteractorProvider) {
    this.taskDetailInteractorProvider = taskDetailInteractorProvider;
    this.updateTaskInteractorProvider = updateTaskInteractorProvider;
    this.sendBackTaskInteractorProvider = sendBackTaskInteractorProvider;
  }

  @Override
  public TaskDetailPresenterImpl get() {
    // Queries detail, then update, then send-back; a failure in an earlier provider stops the
    // later ones from being asked and yields no presenter.
    return newInstance(taskDetailInteractorProvider.get(), updateTaskInteractorProvider.get(), sendBackTaskInteractorProvider.get());
  }

  public static TaskDetailPresenterImpl_Factory create(
      Provider<TaskDetailInteractor> taskDetailInteractorProvider,
      Provider<UpdateTaskInteractor> updateTaskInteractorProvider,
      Provider<SendBackTaskInteractor> sendBackTaskInteractorProvider) {
    return new TaskDetailPresenterImpl_Factory(taskDetailInteractorProvider, updateTaskInteractorProvider, sendBackTaskInteractorProvider);
  }

  /**
   * Forwards the three interactors positionally; their distinct types make a swapped argument a
   * compile error.
   */
  public static TaskDetailPresenterImpl newInstance(TaskDetailInteractor taskDetailInteractor,
      UpdateTaskInteractor updateTaskInteractor, SendBackTaskInteractor sendBackTaskInteractor) {
    return new TaskDetailPresenterImpl(taskDetailInteractor, updateTaskInteractor, sendBackTaskInteractor);
  }
}

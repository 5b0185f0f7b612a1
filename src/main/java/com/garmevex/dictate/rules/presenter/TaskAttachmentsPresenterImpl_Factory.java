/*
 * Builds TaskAttachmentsPresenterImpl from four providers: interactors for loading task
 * attachments, toggling whether an attachment is included, deleting one and downloading one. The
 * constructor and create only store the providers. get() resolves all four in field order and
 * passes them to newInstance, which forwards them positionally to the presenter constructor.
 */
package com.garmevex.dictate.rules.presenter;

import com.garmevex.dictate.rules.domain.interactor.DeleteTaskAttachmentInteractor;
import com.garmevex.dictate.rules.domain.interactor.DownloadTaskAttachmentInteractor;
import com.garmevex.dictate.rules.domain.interactor.TaskAttachmentsInteractor;
import com.garmevex.dictate.rules.domain.interactor.ToggleIncludeTaskAttachmentInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskAttachmentsPresenterImpl_Factory implements Factory<TaskAttachmentsPresenterImpl> {
  private final Provider<TaskAttachmentsInteractor> taskAttachmentsInteractorProvider;

  private final Provider<ToggleIncludeTaskAttachmentInteractor> toggleIncludeTaskAttachmentInteractorProvider;

  private final Provider<DeleteTaskAttachmentInteractor> deleteTaskAttachmentInteractorProvider;

  private final Provider<DownloadTaskAttachmentInteractor> downloadTaskAttachmentInteractorProvider;

  public TaskAttachmentsPresenterImpl_Factory(
      Provider<TaskAttachmentsInteractor> taskAttachmentsInteractorProvider,
      Provider<ToggleIncludeTaskAttachmentInteractor> toggleIncludeTaskAttachmentInteractorProvider,
      Provider<DeleteTaskAttachmentInteractor> deleteTaskAttachmentInteractorProvider,
      Provider<DownloadTaskAttachmentInteractor> downloadTaskAttachmentInteractorProvider) {
    // Providers are kept as given, unchecked and unresolved; a null only shows up as a
    // NullPointerException on the first get().
    this.taskAttachmentsInteractorProvider = taskAttachmentsInteractorProvider;
    this.toggleIncludeTaskAttachmentInteractorProvider = toggleIncludeTaskAttachmentInteractorProvider;
    this.deleteTaskAttachmentInteractorProvider = deleteTaskAttachmentInteractorProvider;
    this.downloadTaskAttachmentInteractorProvider = downloadTaskAttachmentInteractorProvider;
  }

  @Override
  public TaskAttachmentsPresenterImpl get() {
    // Arguments are evaluated left to right, so if the toggle provider throws, the delete and
    // download providers are never queried. Each successful call returns a new presenter.
    return newInstance(taskAttachmentsInteractorProvider.get(), toggleIncludeTaskAttachmentInteractorProvider.get(), deleteTaskAttachmentInteractorProvider.get(), downloadTaskAttachmentInteractorProvider.get());
  }

  public static TaskAttachmentsPresenterImpl_Factory create(
      Provider<TaskAttachmentsInteractor> taskAttachmentsInteractorProvider,
      Provider<ToggleIncludeTaskAttachmentInteractor> toggleIncludeTaskAttachmentInteractorProvider,
      Provider<DeleteTaskAttachmentInteractor> deleteTaskAttachmentInteractorProvider,
      Provider<DownloadTaskAttachmentInteractor> downloadTaskAttachmentInteractorProvider) {
    return new TaskAttachmentsPresenterImpl_Factory(taskAttachmentsInteractorProvider, toggleIncludeTaskAttachmentInteractorProvider, deleteTaskAttachmentInteractorProvider, downloadTaskAttachmentInteractorProvider);
  }

  /**
   * Allows constructing the presenter directly from instances; since the four parameter types are
   * all different, a misordered call fails to compile instead of mixing up roles.
   */
  public static TaskAttachmentsPresenterImpl newInstance(TaskAttachmentsInteractor taskAttachmentsInteractor,
      ToggleIncludeTaskAttachmentInteractor toggleIncludeTaskAttachmentInteractor,
      DeleteTaskAttachmentInteractor deleteTaskAttachmentInteractor,
      DownloadTaskAttachmentInteractor downloadTaskAttachmentInteractor) {
    return new TaskAttachmentsPresenterImpl(taskAttachmentsInteractor, toggleIncludeTaskAttachmentInteractor, deleteTaskAttachmentInteractor, downloadTaskAttachmentInteractor);
  }
}

/*
 * Wires the task-attachments screen: a navigator, a presenter, the general attachments interactor,
 * and interactors for deleting, downloading and toggling inclusion of attachments. Each provider
 * is a pass-through that returns the implementation Dagger constructed as its interface. The
 * module keeps no state of its own, so the order of these methods does not matter, and each one is
 * resolved only when something injects that interface.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.navigation.TaskAttachmentNavigator
import com.garmevex.dictate.navigation.TaskAttachmentNavigatorImpl
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskAttachmentInteractor
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskAttachmentInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.DownloadTaskAttachmentInteractor
import com.garmevex.dictate.rules.domain.interactor.DownloadTaskAttachmentInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.TaskAttachmentsInteractor
import com.garmevex.dictate.rules.domain.interactor.TaskAttachmentsInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.ToggleIncludeTaskAttachmentInteractor
import com.garmevex.dictate.rules.domain.interactor.ToggleIncludeTaskAttachmentInteractorImpl
import com.garmevex.dictate.rules.presenter.TaskAttachmentsPresenter
import com.garmevex.dictate.rules.presenter.TaskAttachmentsPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class TaskAttachmentModule {

    /**
     * Navigation for this screen is reached only through the TaskAttachmentNavigator interface,
     * and the concrete class is named here alone.
     */
    @Provides
    fun provideTaskAttachmentsRouter(taskAttachmentsRouterImpl: TaskAttachmentNavigatorImpl): TaskAttachmentNavigator {
        return taskAttachmentsRouterImpl
    }

    @Provides
    fun provideTaskAttachmentsInteractor(taskAttachmentsInteractor: TaskAttachmentsInteractorImpl): TaskAttachmentsInteractor {
        return taskAttachmentsInteractor
    }

    @Provides
    fun provideTaskAttachmentsPresenter(taskAttachmentsPresenter: TaskAttachmentsPresenterImpl): TaskAttachmentsPresenter {
        return taskAttachmentsPresenter
    }

    @Provides
    fun provideDeleteTaskAttachmentInteractor(deleteTaskAttachmentInteractor: DeleteTaskAttachmentInteractorImpl): DeleteTaskAttachmentInteractor {
        return deleteTaskAttachmentInteractor
    }

    /**
     * Download, delete and include-toggle are separate interfaces, so a class can depend on just
     * one of those operations.
     */
    @Provides
    fun provideDownloadTaskAttachmentInteractor(downloadTaskAttachmentInteractor: DownloadTaskAttachmentInteractorImpl): DownloadTaskAttachmentInteractor {
        return downloadTaskAttachmentInteractor
    }

    @Provides
    fun provideToggleIncludeTaskAttachmentInteractor(toggleIncludeTaskAttachmentInteractor: ToggleIncludeTaskAttachmentInteractorImpl): ToggleIncludeTaskAttachmentInteractor {
        return toggleIncludeTaskAttachmentInteractor
    }
}

/*
 * This Dagger module binds the task attachment upload interactor and presenter interfaces to their
 * Impl classes, and each method returns the Impl that Dagger passes in unchanged.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.rules.domain.interactor.TaskAttachmentUploadInteractor
import com.garmevex.dictate.rules.domain.interactor.TaskAttachmentUploadInteractorImpl
import com.garmevex.dictate.rules.presenter.TaskAttachmentUploadPresenter
import com.garmevex.dictate.rules.presenter.TaskAttachmentUploadPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class TaskAttachmentUploadModule {
    @Provides
    fun provideTaskAttachmentUploadInteractor(taskAttachmentUploadInteractor: TaskAttachmentUploadInteractorImpl): TaskAttachmentUploadInteractor =
        taskAttachmentUploadInteractor

    /**
     * Injection points typed TaskAttachmentUploadPresenter receive this Impl, and Dagger resolves
     * its own dependencies, including the interactor above if the Impl requests it.
     */
    @Provides
    fun provideTaskAttachmentUploadPresenter(taskAttachmentUploadPresenter: TaskAttachmentUploadPresenterImpl): TaskAttachmentUploadPresenter =
        taskAttachmentUploadPresenter
}

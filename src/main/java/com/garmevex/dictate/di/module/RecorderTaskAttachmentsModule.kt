/*
 * This Dagger module binds the task-queue attachments interactor and the recorder attachments
 * presenter to their Impl classes, returning each argument unchanged.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.rules.domain.interactor.TaskQueueAttachmentsInteractor
import com.garmevex.dictate.rules.domain.interactor.TaskQueueAttachmentsInteractorImpl
import com.garmevex.dictate.rules.presenter.RecorderTaskAttachmentsPresenter
import com.garmevex.dictate.rules.presenter.RecorderTaskAttachmentsPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class RecorderTaskAttachmentsModule {
    @Provides
    fun provideTaskQueueAttachmentsInteractor(
        taskQueueAttachmentsInteractor:
        TaskQueueAttachmentsInteractorImpl
    ):
            TaskQueueAttachmentsInteractor =
        taskQueueAttachmentsInteractor


    /**
     * If RecorderTaskAttachmentsPresenterImpl asks for TaskQueueAttachmentsInteractor, Dagger
     * satisfies that request through the binding above, so the two must be installed together.
     */
    @Provides
    fun provideRecorderTaskAttachmentsPresenter(recorderTaskAttachmentsPresenterImpl: RecorderTaskAttachmentsPresenterImpl):
            RecorderTaskAttachmentsPresenter =
        recorderTaskAttachmentsPresenterImpl
}

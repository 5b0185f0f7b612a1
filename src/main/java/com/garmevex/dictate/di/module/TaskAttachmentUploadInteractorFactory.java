/*
 * Binds TaskAttachmentUploadInteractor for injection from TaskAttachmentUploadModule. get takes a
 * TaskAttachmentUploadInteractorImpl from the held provider, hands it to the module's provide
 * method, null-checks it and returns it unchanged as the interface.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.TaskAttachmentUploadInteractor;
import com.garmevex.dictate.rules.domain.interactor.TaskAttachmentUploadInteractorImpl;
import javax.inject.Provider;

public final class TaskAttachmentUploadInteractorFactory implements Factory<TaskAttachmentUploadInteractor> {
    /**
     * Held for the factory's lifetime and used on every request.
     */
    private final TaskAttachmentUploadModule module;

    /**
     * Asked once per get; this class stores no interactor.
     */
    private final Provider<TaskAttachmentUploadInteractorImpl> provider;

    public TaskAttachmentUploadInteractorFactory(TaskAttachmentUploadModule module, Provider<TaskAttachmentUploadInteractorImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    /**
     * Plain alias for the constructor.
     */
    public static TaskAttachmentUploadInteractorFactory create(TaskAttachmentUploadModule module, Provider<TaskAttachmentUploadInteractorImpl> provider) {
        return new TaskAttachmentUploadInteractorFactory(module, provider);
    }

    /**
     * Callable without a factory; the returned object is always the attachmentUploadInteractor
     * argument, reached after the module call and the null check.
     */
    public static TaskAttachmentUploadInteractor provideTaskAttachmentUploadInteractor(TaskAttachmentUploadModule instance, TaskAttachmentUploadInteractorImpl attachmentUploadInteractor) {
        instance.provideTaskAttachmentUploadInteractor(attachmentUploadInteractor);
        Preconditions.checkNotNull(attachmentUploadInteractor, "Cannot return null from a non-@Nullable @Provides method");
        return attachmentUploadInteractor;
    }

    /**
     * Pulls a fresh provider value each time it runs.
     */
    @Override
    public TaskAttachmentUploadInteractor get() {
        return provideTaskAttachmentUploadInteractor(module, provider.get());
    }
}

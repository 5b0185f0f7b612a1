/*
 * Each get() builds one TaskAttachmentsInteractor in three steps. It first calls provider.get()
 * for an impl, then lets the stored TaskAttachmentModule turn that impl into the interactor, and
 * finally checks the module's result for null. The static provideTaskAttachmentsInteractor runs
 * the last two steps for a caller that already holds a module and an impl.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.TaskAttachmentsInteractor;
import com.garmevex.dictate.rules.domain.interactor.TaskAttachmentsInteractorImpl;
import javax.inject.Provider;

/**
 * Supplies TaskAttachmentsInteractor through TaskAttachmentModule, returning what the module method makes of the
 * TaskAttachmentsInteractorImpl the provider builds.
 */
public final class TaskAttachmentsInteractorFactory implements Factory<TaskAttachmentsInteractor> {
    private final TaskAttachmentModule module;

    private final Provider<TaskAttachmentsInteractorImpl> provider;

    public TaskAttachmentsInteractorFactory(TaskAttachmentModule module, Provider<TaskAttachmentsInteractorImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static TaskAttachmentsInteractorFactory create(TaskAttachmentModule module, Provider<TaskAttachmentsInteractorImpl> provider) {
        return new TaskAttachmentsInteractorFactory(module, provider);
    }

    public static TaskAttachmentsInteractor provideTaskAttachmentsInteractor(TaskAttachmentModule instance, TaskAttachmentsInteractorImpl impl) {
        // The impl is never returned directly here; only the module's output reaches the caller.
        return Preconditions.checkNotNull(instance.provideTaskAttachmentsInteractor(impl), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public TaskAttachmentsInteractor get() {
        // Nothing is stored between calls, so each get() repeats the provider call.
        return provideTaskAttachmentsInteractor(module, provider.get());
    }
}

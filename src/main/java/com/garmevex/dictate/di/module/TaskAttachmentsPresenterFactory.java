/*
 * get() asks the provider for a TaskAttachmentsPresenterImpl, then passes it with the
 * TaskAttachmentModule given at construction to the static provideTaskAttachmentsPresenter. That
 * method returns the module method's result once it has passed the null check.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.presenter.TaskAttachmentsPresenter;
import com.garmevex.dictate.rules.presenter.TaskAttachmentsPresenterImpl;
import javax.inject.Provider;

/**
 * Supplies TaskAttachmentsPresenter through TaskAttachmentModule, returning what the module method makes of the
 * TaskAttachmentsPresenterImpl the provider builds.
 */
public final class TaskAttachmentsPresenterFactory implements Factory<TaskAttachmentsPresenter> {
    private final TaskAttachmentModule module;

    private final Provider<TaskAttachmentsPresenterImpl> provider;

    public TaskAttachmentsPresenterFactory(TaskAttachmentModule module, Provider<TaskAttachmentsPresenterImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static TaskAttachmentsPresenterFactory create(TaskAttachmentModule module, Provider<TaskAttachmentsPresenterImpl> provider) {
        return new TaskAttachmentsPresenterFactory(module, provider);
    }

    public static TaskAttachmentsPresenter provideTaskAttachmentsPresenter(TaskAttachmentModule instance, TaskAttachmentsPresenterImpl impl) {
        // Because the module's output is what comes back, the module may return the impl itself or
        // some other TaskAttachmentsPresenter, and a null from the module fails the check.
        return Preconditions.checkNotNull(instance.provideTaskAttachmentsPresenter(impl), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public TaskAttachmentsPresenter get() {
        // The provider is consulted on every call, so this class does not hold on to a presenter.
        return provideTaskAttachmentsPresenter(module, provider.get());
    }
}

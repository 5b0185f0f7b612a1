/*
 * Supplies TaskAttachmentUploadPresenter for injection via TaskAttachmentUploadModule. Each get
 * draws a TaskAttachmentUploadPresenterImpl from the provider, passes it to the module, checks it
 * is non-null and returns that same object under the presenter interface.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.presenter.TaskAttachmentUploadPresenter;
import com.garmevex.dictate.rules.presenter.TaskAttachmentUploadPresenterImpl;
import javax.inject.Provider;

public final class TaskAttachmentUploadPresenterFactory implements Factory<TaskAttachmentUploadPresenter> {
    /**
     * Fixed at construction; every get uses this same module.
     */
    private final TaskAttachmentUploadModule module;

    private final Provider<TaskAttachmentUploadPresenterImpl> provider;

    public TaskAttachmentUploadPresenterFactory(TaskAttachmentUploadModule module, Provider<TaskAttachmentUploadPresenterImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    /**
     * Static equivalent of the constructor.
     */
    public static TaskAttachmentUploadPresenterFactory create(TaskAttachmentUploadModule module, Provider<TaskAttachmentUploadPresenterImpl> provider) {
        return new TaskAttachmentUploadPresenterFactory(module, provider);
    }

    /**
     * Returns the presenterImpl argument itself once the module call and null check are done.
     */
    public static TaskAttachmentUploadPresenter provideTaskAttachmentUploadPresenter(TaskAttachmentUploadModule instance, TaskAttachmentUploadPresenterImpl presenterImpl) {
        instance.provideTaskAttachmentUploadPresenter(presenterImpl);
        // Follows the module call, so the module sees a null value first.
        Preconditions.checkNotNull(presenterImpl, "Cannot return null from a non-@Nullable @Provides method");
        return presenterImpl;
    }

    /**
     * Nothing is cached here; sharing depends on the provider.
     */
    @Override
    public TaskAttachmentUploadPresenter get() {
        return provideTaskAttachmentUploadPresenter(module, provider.get());
    }
}

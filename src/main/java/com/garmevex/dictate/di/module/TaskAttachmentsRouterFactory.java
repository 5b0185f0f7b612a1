/*
 * Each get() obtains a TaskAttachmentNavigatorImpl from the provider and routes it through the
 * stored TaskAttachmentModule by way of the static provideTaskAttachmentsRouter. The result is
 * whatever navigator the module returns for that impl, once it has passed the null check.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.navigation.TaskAttachmentNavigator;
import com.garmevex.dictate.navigation.TaskAttachmentNavigatorImpl;
import javax.inject.Provider;

/**
 * Supplies TaskAttachmentNavigator through TaskAttachmentModule, returning what the module method makes of the
 * TaskAttachmentNavigatorImpl the provider builds.
 */
public final class TaskAttachmentsRouterFactory implements Factory<TaskAttachmentNavigator> {
    private final TaskAttachmentModule module;

    private final Provider<TaskAttachmentNavigatorImpl> provider;

    public TaskAttachmentsRouterFactory(TaskAttachmentModule module, Provider<TaskAttachmentNavigatorImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static TaskAttachmentsRouterFactory create(TaskAttachmentModule module, Provider<TaskAttachmentNavigatorImpl> provider) {
        return new TaskAttachmentsRouterFactory(module, provider);
    }

    public static TaskAttachmentNavigator provideTaskAttachmentsRouter(TaskAttachmentModule instance, TaskAttachmentNavigatorImpl impl) {
        // The module runs before the check, and the object checked and returned is the module's
        // output, not the impl passed in.
        return Preconditions.checkNotNull(instance.provideTaskAttachmentsRouter(impl), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public TaskAttachmentNavigator get() {
        // No navigator is kept here, so each call goes back to the provider.
        return provideTaskAttachmentsRouter(module, provider.get());
    }
}

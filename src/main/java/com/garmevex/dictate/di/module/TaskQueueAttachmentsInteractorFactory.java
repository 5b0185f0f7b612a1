/*
 * Binds TaskQueueAttachmentsInteractor for injection from RecorderTaskAttachmentsModule. get pulls
 * a TaskQueueAttachmentsInteractorImpl from the held provider, hands it to the module's provide
 * method, null-checks it and returns the same object as the interface.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.TaskQueueAttachmentsInteractor;
import com.garmevex.dictate.rules.domain.interactor.TaskQueueAttachmentsInteractorImpl;
import javax.inject.Provider;

public final class TaskQueueAttachmentsInteractorFactory implements Factory<TaskQueueAttachmentsInteractor> {
    /**
     * Set once by the constructor and shared by all get calls.
     */
    private final RecorderTaskAttachmentsModule module;

    /**
     * Queried once per get; no instance is kept in this class.
     */
    private final Provider<TaskQueueAttachmentsInteractorImpl> provider;

    public TaskQueueAttachmentsInteractorFactory(RecorderTaskAttachmentsModule module, Provider<TaskQueueAttachmentsInteractorImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    /**
     * Plain alias for the constructor, adding no caching.
     */
    public static TaskQueueAttachmentsInteractorFactory create(RecorderTaskAttachmentsModule module, Provider<TaskQueueAttachmentsInteractorImpl> provider) {
        return new TaskQueueAttachmentsInteractorFactory(module, provider);
    }

    /**
     * Static, so usable without a factory; always returns the queueAttachmentsInteractor argument
     * after the module call and the null check, in that order.
     */
    public static TaskQueueAttachmentsInteractor provideTaskQueueAttachmentsInteractor(RecorderTaskAttachmentsModule instance, TaskQueueAttachmentsInteractorImpl queueAttachmentsInteractor) {
        instance.provideTaskQueueAttachmentsInteractor(queueAttachmentsInteractor);
        Preconditions.checkNotNull(queueAttachmentsInteractor, "Cannot return null from a non-@Nullable @Provides method");
        return queueAttachmentsInteractor;
    }

    /**
     * Whether one interactor is shared follows the provider's scope.
     */
    @Override
    public TaskQueueAttachmentsInteractor get() {
        return provideTaskQueueAttachmentsInteractor(module, provider.get());
    }
}

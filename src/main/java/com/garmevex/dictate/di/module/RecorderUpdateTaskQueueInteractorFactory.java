/*
 * Hands RecorderModule's task-queue interactor binding to the graph. get() asks the provider for
 * an UpdateTaskQueueInteractorImpl, lets the module's provide method see it, then returns that
 * impl after the null check. No instance is kept, so each get() reaches the provider again.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskQueueInteractorImpl;
import javax.inject.Provider;

/**
 * Supplies UpdateTaskQueueInteractor via RecorderModule, returning the UpdateTaskQueueInteractorImpl from
 * the provider.
 */
public final class RecorderUpdateTaskQueueInteractorFactory implements Factory<UpdateTaskQueueInteractor> {
    private final RecorderModule module;

    private final Provider<UpdateTaskQueueInteractorImpl> provider;

    public RecorderUpdateTaskQueueInteractorFactory(RecorderModule module, Provider<UpdateTaskQueueInteractorImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static RecorderUpdateTaskQueueInteractorFactory create(RecorderModule module, Provider<UpdateTaskQueueInteractorImpl> provider) {
        return new RecorderUpdateTaskQueueInteractorFactory(module, provider);
    }

    /**
     * Static, so a caller already holding a module and an impl can run this step without a
     * factory. The module method is still called even though its result is dropped.
     */
    public static UpdateTaskQueueInteractor provideUpdateTaskQueueInteractor(RecorderModule instance, UpdateTaskQueueInteractorImpl impl) {
        // The module method's result is unused. The same impl object is
        // returned.
        instance.provideUpdateTaskQueueInteractor(impl);
        Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
        return impl;
    }

    @Override
    public UpdateTaskQueueInteractor get() {
        return provideUpdateTaskQueueInteractor(module, provider.get());
    }
}

/*
 * Binds CreateTaskQueueInteractor for injection: get pulls a CreateTaskQueueInteractorImpl from
 * the held provider, hands it to RecorderModule's provide method, null-checks it and returns it as
 * the interface type.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.CreateTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.CreateTaskQueueInteractorImpl;
import javax.inject.Provider;

public final class CreateTaskQueueInteractorFactory implements Factory<CreateTaskQueueInteractor> {
    /**
     * Module and provider are fixed at construction and shared by every get call.
     */
    private final RecorderModule module;

    private final Provider<CreateTaskQueueInteractorImpl> provider;

    public CreateTaskQueueInteractorFactory(RecorderModule module, Provider<CreateTaskQueueInteractorImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    /**
     * A plain alias for the constructor; it adds no caching of its own.
     */
    public static CreateTaskQueueInteractorFactory create(RecorderModule module, Provider<CreateTaskQueueInteractorImpl> provider) {
        return new CreateTaskQueueInteractorFactory(module, provider);
    }

    /**
     * Returns exactly the queueInteractor argument once the module has been called with it and the
     * null check has passed.
     */
    public static CreateTaskQueueInteractor provideCreateTaskQueueInteractor(RecorderModule instance, CreateTaskQueueInteractorImpl queueInteractor) {
        instance.provideCreateTaskQueueInteractor(queueInteractor);
        Preconditions.checkNotNull(queueInteractor, "Cannot return null from a non-@Nullable @Provides method");
        return queueInteractor;
    }

    /**
     * Nothing is stored here, so every get reaches provider.get() again.
     */
    @Override
    public CreateTaskQueueInteractor get() {
        return provideCreateTaskQueueInteractor(module, provider.get());
    }
}

/*
 * get() passes the impl from the provider, with the UploadModule stored at construction, to the
 * static provideUpdateTaskQueueInteractor. That method calls the module's
 * provideUpdateTaskQueueInteractor but discards its result, then checks and returns the impl it
 * was given. Callers therefore receive the provider's own object, and the module can only act
 * through side effects.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskQueueInteractorImpl;
import javax.inject.Provider;

/**
 * Supplies UpdateTaskQueueInteractor from UploadModule, backed by the UpdateTaskQueueInteractorImpl
 * obtained from the provider on every request.
 */
public final class UpdateTaskQueueInteractorFactory implements Factory<UpdateTaskQueueInteractor> {
    private final UploadModule module;

    private final Provider<UpdateTaskQueueInteractorImpl> provider;

    public UpdateTaskQueueInteractorFactory(UploadModule module, Provider<UpdateTaskQueueInteractorImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static UpdateTaskQueueInteractorFactory create(UploadModule module, Provider<UpdateTaskQueueInteractorImpl> provider) {
        return new UpdateTaskQueueInteractorFactory(module, provider);
    }

    public static UpdateTaskQueueInteractor provideUpdateTaskQueueInteractor(UploadModule instance, UpdateTaskQueueInteractorImpl interactorImpl) {
        // The return value is ignored, so changing what the module returns has no effect on what
        // this factory hands out.
        instance.provideUpdateTaskQueueInteractor(interactorImpl);
        // The check runs on interactorImpl after the module has already received it, so a null
        // impl reaches the module before it is caught here.
        Preconditions.checkNotNull(interactorImpl, "Cannot return null from a non-@Nullable @Provides method");
        return interactorImpl;
    }

    @Override
    public UpdateTaskQueueInteractor get() {
        return provideUpdateTaskQueueInteractor(module, provider.get());
    }
}

/*
 * Supplies DeleteTaskAttachmentInteractor for injection by taking a
 * DeleteTaskAttachmentInteractorImpl from a provider and routing it through TaskAttachmentModule.
 * The static provide method does the work; get only joins the stored module with a fresh provider
 * value.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskAttachmentInteractor;
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskAttachmentInteractorImpl;
import javax.inject.Provider;

public final class DeleteTaskAttachmentInteractorFactory implements Factory<DeleteTaskAttachmentInteractor> {
    /**
     * The module whose provide method is called on each request; set once in the constructor.
     */
    private final TaskAttachmentModule module;

    private final Provider<DeleteTaskAttachmentInteractorImpl> provider;

    public DeleteTaskAttachmentInteractorFactory(TaskAttachmentModule module, Provider<DeleteTaskAttachmentInteractorImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static DeleteTaskAttachmentInteractorFactory create(TaskAttachmentModule module, Provider<DeleteTaskAttachmentInteractorImpl> provider) {
        return new DeleteTaskAttachmentInteractorFactory(module, provider);
    }

    /**
     * Order matters: the module sees interactorImpl first, then the null check runs, then the same
     * object is returned.
     */
    public static DeleteTaskAttachmentInteractor provideDeleteTaskAttachmentInteractor(TaskAttachmentModule instance, DeleteTaskAttachmentInteractorImpl interactorImpl) {
        instance.provideDeleteTaskAttachmentInteractor(interactorImpl);
        Preconditions.checkNotNull(interactorImpl, "Cannot return null from a non-@Nullable @Provides method");
        return interactorImpl;
    }

    /**
     * No instance is held; sharing between callers depends on the provider's own scope.
     */
    @Override
    public DeleteTaskAttachmentInteractor get() {
        return provideDeleteTaskAttachmentInteractor(module, provider.get());
    }
}

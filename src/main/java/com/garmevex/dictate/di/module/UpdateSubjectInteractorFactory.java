/*
 * Supplies UpdateSubjectInteractor for injection through SubjectModule. Each get fetches an
 * UpdateSubjectInteractorImpl from the provider, passes it to the module's provide method, checks
 * it is non-null and returns it unchanged as the interface.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.UpdateSubjectInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateSubjectInteractorImpl;
import javax.inject.Provider;

public final class UpdateSubjectInteractorFactory implements Factory<UpdateSubjectInteractor> {
    /**
     * Fixed at construction; used on every request.
     */
    private final SubjectModule module;
    private final Provider<UpdateSubjectInteractorImpl> provider;

    public UpdateSubjectInteractorFactory(SubjectModule module, Provider<UpdateSubjectInteractorImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    /**
     * Equivalent to calling the constructor.
     */
    public static UpdateSubjectInteractorFactory create(SubjectModule module, Provider<UpdateSubjectInteractorImpl> provider) {
        return new UpdateSubjectInteractorFactory(module, provider);
    }

    /**
     * The parameter named module here is the argument, not the field; the returned object is
     * always impl itself.
     */
    public static UpdateSubjectInteractor provideUpdateSubjectInteractor(SubjectModule module, UpdateSubjectInteractorImpl impl) {
        module.provideUpdateSubjectInteractor(impl);
        // Runs only after the module has received impl.
        Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
        return impl;
    }

    /**
     * Calls provider.get() on each request, so no instance is cached here.
     */
    @Override
    public UpdateSubjectInteractor get() {
        return provideUpdateSubjectInteractor(module, provider.get());
    }
}

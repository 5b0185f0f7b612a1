/*
 * Hands RecorderModule's subject-update interactor binding to the graph. get() takes an
 * UpdateSubjectInteractorImpl from the provider, runs it past the module's provide method and
 * returns that impl once the null check passes. Nothing is cached here, so every get() asks the
 * provider anew.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.UpdateSubjectInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateSubjectInteractorImpl;
import javax.inject.Provider;

/**
 * Supplies UpdateSubjectInteractor via RecorderModule, returning the UpdateSubjectInteractorImpl from
 * the provider.
 */
public final class RecorderUpdateSubjectInteractorFactory implements Factory<UpdateSubjectInteractor> {
    private final RecorderModule module;

    private final Provider<UpdateSubjectInteractorImpl> provider;

    public RecorderUpdateSubjectInteractorFactory(RecorderModule module, Provider<UpdateSubjectInteractorImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    /**
     * Only stores the module and the provider; nothing is fetched from the provider until get() is
     * called.
     */
    public static RecorderUpdateSubjectInteractorFactory create(RecorderModule module, Provider<UpdateSubjectInteractorImpl> provider) {
        return new RecorderUpdateSubjectInteractorFactory(module, provider);
    }

    public static UpdateSubjectInteractor provideUpdateSubjectInteractor(RecorderModule instance, UpdateSubjectInteractorImpl impl) {
        // The module method's result is unused. The same impl object is
        // returned.
        instance.provideUpdateSubjectInteractor(impl);
        // Checks impl rather than the module's answer, so only a null coming from the provider is
        // what this check catches.
        Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
        return impl;
    }

    @Override
    public UpdateSubjectInteractor get() {
        return provideUpdateSubjectInteractor(module, provider.get());
    }
}

/*
 * Hands RecorderModule's subject-history interactor binding to the graph. get() fetches a
 * SubjectHistoryInteractorImpl from the provider, runs it through the module's provide method and
 * returns the impl once it passes the null check. Since nothing is cached, each get() asks the
 * provider again.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.SubjectHistoryInteractor;
import com.garmevex.dictate.rules.domain.interactor.SubjectHistoryInteractorImpl;
import javax.inject.Provider;

/**
 * Supplies SubjectHistoryInteractor via RecorderModule, returning the SubjectHistoryInteractorImpl from
 * the provider.
 */
public final class SubjectHistoryInteractorFactory implements Factory<SubjectHistoryInteractor> {
    private final RecorderModule module;

    private final Provider<SubjectHistoryInteractorImpl> provider;

    /**
     * Keeps the module and provider as given. Neither is checked for null here, so a null module
     * only shows up when get() calls into it.
     */
    public SubjectHistoryInteractorFactory(RecorderModule module, Provider<SubjectHistoryInteractorImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static SubjectHistoryInteractorFactory create(RecorderModule module, Provider<SubjectHistoryInteractorImpl> provider) {
        return new SubjectHistoryInteractorFactory(module, provider);
    }

    public static SubjectHistoryInteractor provideSubjectHistoryInteractor(RecorderModule instance, SubjectHistoryInteractorImpl impl) {
        // The module method's result is unused. The same impl object is
        // returned.
        instance.provideSubjectHistoryInteractor(impl);
        Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
        return impl;
    }

    @Override
    public SubjectHistoryInteractor get() {
        return provideSubjectHistoryInteractor(module, provider.get());
    }
}

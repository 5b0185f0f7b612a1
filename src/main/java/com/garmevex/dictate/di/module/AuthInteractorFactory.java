/*
 * Adapts AuthModule.provideAuthInteractor into a Factory: each get() takes an impl from the
 * provider, passes it through the module, and returns the module's result after a null check.
 * Nothing is cached here, so reuse is up to the provider or a scoping wrapper around this factory.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.AuthInteractor;
import com.garmevex.dictate.rules.domain.interactor.AuthInteractorImpl;
import javax.inject.Provider;

/**
 * Supplies AuthInteractor through AuthModule, backed by the AuthInteractorImpl that the provider builds.
 */
public final class AuthInteractorFactory implements Factory<AuthInteractor> {
    private final AuthModule module;

    private final Provider<AuthInteractorImpl> provider;

    public AuthInteractorFactory(AuthModule module, Provider<AuthInteractorImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static AuthInteractorFactory create(AuthModule module, Provider<AuthInteractorImpl> provider) {
        return new AuthInteractorFactory(module, provider);
    }

    /**
     * The null check runs on the module's return value, so a module that returns null fails here
     * rather than at the injection site.
     */
    public static AuthInteractor provideAuthInteractor(AuthModule instance, AuthInteractorImpl impl) {
        return Preconditions.checkNotNull(instance.provideAuthInteractor(impl), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public AuthInteractor get() {
        return provideAuthInteractor(module, provider.get());
    }
}

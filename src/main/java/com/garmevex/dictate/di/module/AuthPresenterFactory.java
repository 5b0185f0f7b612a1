/*
 * Turns AuthModule.provideAuthPresenter into a Factory: get() asks the provider for an
 * AuthPresenterImpl on every call, hands it to the module and returns what the module returns.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.presenter.AuthPresenter;
import com.garmevex.dictate.rules.presenter.AuthPresenterImpl;
import javax.inject.Provider;

/**
 * Supplies AuthPresenter through AuthModule, backed by the AuthPresenterImpl that the provider builds.
 */
public final class AuthPresenterFactory implements Factory<AuthPresenter> {
    private final AuthModule module;

    private final Provider<AuthPresenterImpl> provider;

    public AuthPresenterFactory(AuthModule module, Provider<AuthPresenterImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static AuthPresenterFactory create(AuthModule module, Provider<AuthPresenterImpl> provider) {
        return new AuthPresenterFactory(module, provider);
    }

    /**
     * Static, so the module method can be run without a factory instance. A null from the module
     * is rejected with the message below.
     */
    public static AuthPresenter provideAuthPresenter(AuthModule instance, AuthPresenterImpl impl) {
        return Preconditions.checkNotNull(instance.provideAuthPresenter(impl), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public AuthPresenter get() {
        return provideAuthPresenter(module, provider.get());
    }
}

/*
 * Each get() pulls an AuthNavigatorImpl from the provider and returns the module's AuthNavigator
 * for it. The factory keeps only the module and the provider, so two calls give two results unless
 * the provider or an outer wrapper reuses instances.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.navigation.AuthNavigator;
import com.garmevex.dictate.navigation.AuthNavigatorImpl;
import javax.inject.Provider;

/**
 * Supplies the AuthNavigator through AuthModule.provideAuthRouter, backed by the AuthNavigatorImpl
 * that the provider builds.
 */
public final class AuthRouterFactory implements Factory<AuthNavigator> {
    private final AuthModule module;

    private final Provider<AuthNavigatorImpl> provider;

    public AuthRouterFactory(AuthModule module, Provider<AuthNavigatorImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    /**
     * Same as the public constructor. It adds no caching.
     */
    public static AuthRouterFactory create(AuthModule module, Provider<AuthNavigatorImpl> provider) {
        return new AuthRouterFactory(module, provider);
    }

    /**
     * The module's return value, not authRouterImpl, is what gets null-checked and returned.
     */
    public static AuthNavigator provideAuthRouter(AuthModule instance, AuthNavigatorImpl authRouterImpl) {
        return Preconditions.checkNotNull(instance.provideAuthRouter(authRouterImpl), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public AuthNavigator get() {
        return provideAuthRouter(module, provider.get());
    }
}

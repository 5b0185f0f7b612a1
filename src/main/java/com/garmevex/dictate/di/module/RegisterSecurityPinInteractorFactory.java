/*
 * Each get() pulls a RegisterSecurityPinInteractorImpl from the provider and hands it, with the
 * RegisterSecurityPinModule stored at construction, to the static
 * provideRegisterSecurityPinInteractor. Nothing is cached here, so whether repeated calls share
 * one interactor depends on the provider and the module.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.RegisterSecurityPinInteractor;
import com.garmevex.dictate.rules.domain.interactor.RegisterSecurityPinInteractorImpl;
import javax.inject.Provider;

/**
 * Supplies RegisterSecurityPinInteractor through RegisterSecurityPinModule, backed by the RegisterSecurityPinInteractorImpl that the provider builds.
 */
public final class RegisterSecurityPinInteractorFactory implements Factory<RegisterSecurityPinInteractor> {
    private final RegisterSecurityPinModule module;

    private final Provider<RegisterSecurityPinInteractorImpl> provider;

    public RegisterSecurityPinInteractorFactory(RegisterSecurityPinModule module, Provider<RegisterSecurityPinInteractorImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static RegisterSecurityPinInteractorFactory create(RegisterSecurityPinModule module, Provider<RegisterSecurityPinInteractorImpl> provider) {
        return new RegisterSecurityPinInteractorFactory(module, provider);
    }

    public static RegisterSecurityPinInteractor provideRegisterSecurityPinInteractor(RegisterSecurityPinModule instance, RegisterSecurityPinInteractorImpl impl) {
        // The module's return value, not impl, is what gets checked and returned, so the module
        // decides which object callers receive and may wrap or replace the impl.
        return Preconditions.checkNotNull(instance.provideRegisterSecurityPinInteractor(impl), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public RegisterSecurityPinInteractor get() {
        return provideRegisterSecurityPinInteractor(module, provider.get());
    }
}

/*
 * Each get() turns a RegisterSecurityPinPresenterImpl from the provider into a
 * RegisterSecurityPinPresenter by passing it through the static
 * provideRegisterSecurityPinPresenter, together with the module given at construction. This class
 * keeps no presenter between calls.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.presenter.RegisterSecurityPinPresenter;
import com.garmevex.dictate.rules.presenter.RegisterSecurityPinPresenterImpl;
import javax.inject.Provider;

/**
 * Supplies RegisterSecurityPinPresenter through RegisterSecurityPinModule, backed by the RegisterSecurityPinPresenterImpl that the provider builds.
 */
public final class RegisterSecurityPinPresenterFactory implements Factory<RegisterSecurityPinPresenter> {
    private final RegisterSecurityPinModule module;

    private final Provider<RegisterSecurityPinPresenterImpl> provider;

    public RegisterSecurityPinPresenterFactory(RegisterSecurityPinModule module, Provider<RegisterSecurityPinPresenterImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static RegisterSecurityPinPresenterFactory create(RegisterSecurityPinModule module, Provider<RegisterSecurityPinPresenterImpl> provider) {
        return new RegisterSecurityPinPresenterFactory(module, provider);
    }

    public static RegisterSecurityPinPresenter provideRegisterSecurityPinPresenter(RegisterSecurityPinModule instance, RegisterSecurityPinPresenterImpl impl) {
        // The order of calls is provider, then module, then the null check on the module's result.
        // A null here comes from the module method, even when the provider supplied a real impl.
        return Preconditions.checkNotNull(instance.provideRegisterSecurityPinPresenter(impl), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public RegisterSecurityPinPresenter get() {
        return provideRegisterSecurityPinPresenter(module, provider.get());
    }
}

/*
 * Supplies RecoveryPasswordInteractor for injection from RecoveryPasswordModule. Each get draws a
 * RecoveryPasswordInteractorImpl from the provider, hands it to the module's provide method,
 * checks it is non-null and returns that same object as the interface.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.RecoveryPasswordInteractor;
import com.garmevex.dictate.rules.domain.interactor.RecoveryPasswordInteractorImpl;
import javax.inject.Provider;

public final class RecoveryPasswordInteractorFactory implements Factory<RecoveryPasswordInteractor> {
    /**
     * Held for the factory's lifetime; shared by all requests.
     */
    private final RecoveryPasswordModule module;

    private final Provider<RecoveryPasswordInteractorImpl> provider;

    public RecoveryPasswordInteractorFactory(RecoveryPasswordModule module, Provider<RecoveryPasswordInteractorImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    /**
     * Plain alias for the constructor.
     */
    public static RecoveryPasswordInteractorFactory create(RecoveryPasswordModule module, Provider<RecoveryPasswordInteractorImpl> provider) {
        return new RecoveryPasswordInteractorFactory(module, provider);
    }

    /**
     * Static, so usable without a factory; returns the recoveryPasswordInteractorImpl argument
     * itself.
     */
    public static RecoveryPasswordInteractor provideRecoveryPasswordInteractor(RecoveryPasswordModule instance, RecoveryPasswordInteractorImpl recoveryPasswordInteractorImpl) {
        instance.provideRecoveryPasswordInteractor(recoveryPasswordInteractorImpl);
        // Runs after the module call, not before it.
        Preconditions.checkNotNull(recoveryPasswordInteractorImpl, "Cannot return null from a non-@Nullable @Provides method");
        return recoveryPasswordInteractorImpl;
    }

    /**
     * Calls provider.get() every time, so sharing depends on the provider's scope.
     */
    @Override
    public RecoveryPasswordInteractor get() {
        return provideRecoveryPasswordInteractor(module, provider.get());
    }
}

/*
 * Binds FinishLayerInteractor for injection: each get draws a FinishLayerInteractorImpl from the
 * provider, passes it to RecorderModule, checks it is non-null and returns that same object typed
 * as the interface.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.FinishLayerInteractor;
import com.garmevex.dictate.rules.domain.interactor.FinishLayerInteractorImpl;
import javax.inject.Provider;

public final class FinishLayerInteractorFactory implements Factory<FinishLayerInteractor> {
    /**
     * Shared by all get calls; the factory never replaces it.
     */
    private final RecorderModule module;

    private final Provider<FinishLayerInteractorImpl> provider;

    public FinishLayerInteractorFactory(RecorderModule module, Provider<FinishLayerInteractorImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    /**
     * Static entry point equal to calling the constructor.
     */
    public static FinishLayerInteractorFactory create(RecorderModule module, Provider<FinishLayerInteractorImpl> provider) {
        return new FinishLayerInteractorFactory(module, provider);
    }

    /**
     * The result is the finishLayerInteractorImpl argument itself, reached only after the module
     * call and the null check.
     */
    public static FinishLayerInteractor provideFinishLayerInteractor(RecorderModule instance, FinishLayerInteractorImpl finishLayerInteractorImpl) {
        instance.provideFinishLayerInteractor(finishLayerInteractorImpl);
        Preconditions.checkNotNull(finishLayerInteractorImpl, "Cannot return null from a non-@Nullable @Provides method");
        return finishLayerInteractorImpl;
    }

    /**
     * Delegates to the static method with a new provider value each time.
     */
    @Override
    public FinishLayerInteractor get() {
        return provideFinishLayerInteractor(module, provider.get());
    }
}

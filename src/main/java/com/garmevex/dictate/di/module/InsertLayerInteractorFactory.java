/*
 * Supplies InsertLayerInteractor for injection through RecorderModule. Each get draws an
 * InsertLayerInteractorImpl from the provider, hands it to the module, checks it is non-null and
 * returns it unchanged as the interface.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.InsertLayerInteractor;
import com.garmevex.dictate.rules.domain.interactor.InsertLayerInteractorImpl;
import javax.inject.Provider;

public final class InsertLayerInteractorFactory implements Factory<InsertLayerInteractor> {
    /**
     * Set once by the constructor and reused on every request.
     */
    private final RecorderModule module;

    private final Provider<InsertLayerInteractorImpl> provider;

    public InsertLayerInteractorFactory(RecorderModule module, Provider<InsertLayerInteractorImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    /**
     * Static shortcut equal to the constructor.
     */
    public static InsertLayerInteractorFactory create(RecorderModule module, Provider<InsertLayerInteractorImpl> provider) {
        return new InsertLayerInteractorFactory(module, provider);
    }

    /**
     * The object returned is always the interactorImpl argument, after the module call and the
     * null check in that order.
     */
    public static InsertLayerInteractor provideInsertLayerInteractor(RecorderModule instance, InsertLayerInteractorImpl interactorImpl) {
        instance.provideInsertLayerInteractor(interactorImpl);
        Preconditions.checkNotNull(interactorImpl, "Cannot return null from a non-@Nullable @Provides method");
        return interactorImpl;
    }

    /**
     * Calls provider.get() each time, so no instance is cached here.
     */
    @Override
    public InsertLayerInteractor get() {
        return provideInsertLayerInteractor(module, provider.get());
    }
}

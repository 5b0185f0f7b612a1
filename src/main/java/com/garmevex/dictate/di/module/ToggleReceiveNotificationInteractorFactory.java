/*
 * get() asks the provider for a ToggleReceiveNotificationInteractorImpl on each call and gives it,
 * with the ToggleReceiveNotificationModule fixed at construction, to the static
 * provideToggleReceiveNotificationInteractor. The caller receives whatever the module returns for
 * that impl, once it has passed the null check. This class stores no interactor, so sharing
 * between calls depends on the provider and the module.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.ToggleReceiveNotificationInteractor;
import com.garmevex.dictate.rules.domain.interactor.ToggleReceiveNotificationInteractorImpl;
import javax.inject.Provider;

/**
 * Supplies ToggleReceiveNotificationInteractor through ToggleReceiveNotificationModule, returning what the module method makes of the
 * ToggleReceiveNotificationInteractorImpl the provider builds.
 */
public final class ToggleReceiveNotificationInteractorFactory implements Factory<ToggleReceiveNotificationInteractor> {
    private final ToggleReceiveNotificationModule module;

    private final Provider<ToggleReceiveNotificationInteractorImpl> provider;

    public ToggleReceiveNotificationInteractorFactory(ToggleReceiveNotificationModule module, Provider<ToggleReceiveNotificationInteractorImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static ToggleReceiveNotificationInteractorFactory create(ToggleReceiveNotificationModule module, Provider<ToggleReceiveNotificationInteractorImpl> provider) {
        return new ToggleReceiveNotificationInteractorFactory(module, provider);
    }

    public static ToggleReceiveNotificationInteractor provideToggleReceiveNotificationInteractor(ToggleReceiveNotificationModule instance, ToggleReceiveNotificationInteractorImpl impl) {
        // Only the module's result is checked and returned. The impl is seen by the module but
        // never handed back directly, so a module returning null fails here even for a non-null
        // impl.
        return Preconditions.checkNotNull(instance.provideToggleReceiveNotificationInteractor(impl), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public ToggleReceiveNotificationInteractor get() {
        // Each call repeats the whole chain, starting with a new provider.get().
        return provideToggleReceiveNotificationInteractor(module, provider.get());
    }
}

/*
 * Supplies FirebaseInstanceIdPresenter for injection from FirebaseModule. get fetches a
 * FirebaseInstanceIdPresenterImpl from the provider, hands it to the module's provide method,
 * null-checks it and returns it as the presenter interface.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.presenter.FirebaseInstanceIdPresenter;
import com.garmevex.dictate.rules.presenter.FirebaseInstanceIdPresenterImpl;
import javax.inject.Provider;

public final class FirebaseInstanceIdPresenterFactory implements Factory<FirebaseInstanceIdPresenter> {
    private final FirebaseModule module;

    /**
     * Source of the implementation; called once per get, never cached here.
     */
    private final Provider<FirebaseInstanceIdPresenterImpl> provider;

    public FirebaseInstanceIdPresenterFactory(FirebaseModule module, Provider<FirebaseInstanceIdPresenterImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static FirebaseInstanceIdPresenterFactory create(FirebaseModule module, Provider<FirebaseInstanceIdPresenterImpl> provider) {
        return new FirebaseInstanceIdPresenterFactory(module, provider);
    }

    /**
     * Usable without a factory instance; always returns the presenterImpl it was given.
     */
    public static FirebaseInstanceIdPresenter provideFirebaseInstanceIdPresenter(FirebaseModule instance, FirebaseInstanceIdPresenterImpl presenterImpl) {
        instance.provideFirebaseInstanceIdPresenter(presenterImpl);
        // Comes after the module call, so the module receives the value before any null test.
        Preconditions.checkNotNull(presenterImpl, "Cannot return null from a non-@Nullable @Provides method");
        return presenterImpl;
    }

    /**
     * Whether presenters are shared across injections depends on the provider, not on this method.
     */
    @Override
    public FirebaseInstanceIdPresenter get() {
        return provideFirebaseInstanceIdPresenter(module, provider.get());
    }
}

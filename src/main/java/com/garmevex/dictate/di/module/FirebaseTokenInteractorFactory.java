/*
 * Binds FirebaseTokenInteractor for injection via FirebaseModule. A FirebaseTokenInteractorImpl is
 * pulled from the held provider on each get, passed to the module's provide method, null-checked
 * and returned unchanged under the interface type.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.FirebaseTokenInteractor;
import com.garmevex.dictate.rules.domain.interactor.FirebaseTokenInteractorImpl;
import javax.inject.Provider;

public final class FirebaseTokenInteractorFactory implements Factory<FirebaseTokenInteractor> {
    /**
     * Fixed at construction; every get call uses this same module.
     */
    private final FirebaseModule module;

    private final Provider<FirebaseTokenInteractorImpl> provider;

    public FirebaseTokenInteractorFactory(FirebaseModule module,
                                          Provider<FirebaseTokenInteractorImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    /**
     * Equivalent to the constructor; adds no memoizing.
     */
    public static FirebaseTokenInteractorFactory create(FirebaseModule module,
                                                        Provider<FirebaseTokenInteractorImpl> provider) {
        return new FirebaseTokenInteractorFactory(module, provider);
    }

    /**
     * Three steps in order: call the module with firebaseTokenInteractor, run the null check,
     * return that same argument.
     */
    public static FirebaseTokenInteractor provideFirebaseTokenInteractor(FirebaseModule instance,
                                                                         FirebaseTokenInteractorImpl firebaseTokenInteractor) {
        instance.provideFirebaseTokenInteractor(firebaseTokenInteractor);
        // A null implementation has already been passed to the module by the time this check runs.
        Preconditions.checkNotNull(firebaseTokenInteractor, "Cannot return null from a non-@Nullable @Provides method");
        return firebaseTokenInteractor;
    }

    /**
     * Each call triggers provider.get(), so a new or shared implementation depends on the
     * provider.
     */
    @Override
    public FirebaseTokenInteractor get() {
        return provideFirebaseTokenInteractor(module, provider.get());
    }
}

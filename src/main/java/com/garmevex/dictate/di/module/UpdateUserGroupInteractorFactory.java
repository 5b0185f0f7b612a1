/*
 * Binds UpdateUserGroupInteractor for injection via GroupModule. get takes an
 * UpdateUserGroupInteractorImpl from the held provider, passes it to the module's provide method,
 * null-checks it and returns that same object typed as the interface.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserGroupInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserGroupInteractorImpl;
import javax.inject.Provider;

public final class UpdateUserGroupInteractorFactory implements Factory<UpdateUserGroupInteractor> {
    /**
     * Held for the factory's lifetime and shared by every get.
     */
    private final GroupModule module;

    private final Provider<UpdateUserGroupInteractorImpl> provider;

    public UpdateUserGroupInteractorFactory(GroupModule module, Provider<UpdateUserGroupInteractorImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    /**
     * Static shortcut equal to the constructor; no memoizing.
     */
    public static UpdateUserGroupInteractorFactory create(GroupModule module, Provider<UpdateUserGroupInteractorImpl> provider) {
        return new UpdateUserGroupInteractorFactory(module, provider);
    }

    /**
     * Order is module call, then null check, then return; the result is always the
     * userGroupInteractor argument.
     */
    public static UpdateUserGroupInteractor provideUpdateUserGroupInteractor(GroupModule instance, UpdateUserGroupInteractorImpl userGroupInteractor) {
        instance.provideUpdateUserGroupInteractor(userGroupInteractor);
        // A null value has already reached the module by the time this runs.
        Preconditions.checkNotNull(userGroupInteractor, "Cannot return null from a non-@Nullable @Provides method");
        return userGroupInteractor;
    }

    /**
     * Each call goes back to the provider, so sharing depends on its scope.
     */
    @Override
    public UpdateUserGroupInteractor get() {
        return provideUpdateUserGroupInteractor(module, provider.get());
    }
}

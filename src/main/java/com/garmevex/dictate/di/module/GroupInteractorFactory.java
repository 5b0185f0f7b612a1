/*
 * Supplies GroupInteractor for injection from GroupModule, routing a provider's
 * GroupInteractorImpl through the module and returning it after a null check.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.GroupInteractor;
import com.garmevex.dictate.rules.domain.interactor.GroupInteractorImpl;
import javax.inject.Provider;

public final class GroupInteractorFactory implements Factory<GroupInteractor> {
    /**
     * Held for the factory's lifetime and used by every get.
     */
    private final GroupModule module;

    private final Provider<GroupInteractorImpl> provider;

    public GroupInteractorFactory(GroupModule module, Provider<GroupInteractorImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    /**
     * Plain alias for the constructor.
     */
    public static GroupInteractorFactory create(GroupModule module, Provider<GroupInteractorImpl> provider) {
        return new GroupInteractorFactory(module, provider);
    }

    /**
     * Always returns the groupInteractor argument; the module call and null check run first, in
     * that order.
     */
    public static GroupInteractor provideGroupInteractor(GroupModule instance, GroupInteractorImpl groupInteractor) {
        instance.provideGroupInteractor(groupInteractor);
        Preconditions.checkNotNull(groupInteractor, "Cannot return null from a non-@Nullable @Provides method");
        return groupInteractor;
    }

    /**
     * Pulls a fresh value from the provider on each call; nothing is stored here.
     */
    @Override
    public GroupInteractor get() {
        return provideGroupInteractor(module, provider.get());
    }
}

/*
 * Binds GroupPresenter for injection: get takes a GroupPresenterImpl from the provider, runs it
 * through GroupModule's provide method and returns that object after a null check.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.presenter.GroupPresenter;
import com.garmevex.dictate.rules.presenter.GroupPresenterImpl;
import javax.inject.Provider;

public final class GroupPresenterFactory implements Factory<GroupPresenter> {
    private final GroupModule module;

    /**
     * Queried once per get; this class keeps no instance of its own.
     */
    private final Provider<GroupPresenterImpl> provider;

    public GroupPresenterFactory(GroupModule module, Provider<GroupPresenterImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static GroupPresenterFactory create(GroupModule module, Provider<GroupPresenterImpl> provider) {
        return new GroupPresenterFactory(module, provider);
    }

    /**
     * Static so it works without a factory; returns the groupPresenterImpl argument itself.
     */
    public static GroupPresenter provideGroupPresenter(GroupModule instance, GroupPresenterImpl groupPresenterImpl) {
        instance.provideGroupPresenter(groupPresenterImpl);
        // Runs only after the module has received the value.
        Preconditions.checkNotNull(groupPresenterImpl, "Cannot return null from a non-@Nullable @Provides method");
        return groupPresenterImpl;
    }

    /**
     * Sharing between callers follows the provider's scope.
     */
    @Override
    public GroupPresenter get() {
        return provideGroupPresenter(module, provider.get());
    }
}

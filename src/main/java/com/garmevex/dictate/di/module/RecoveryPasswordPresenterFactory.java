/*
 * Binds RecoveryPasswordPresenter for injection via RecoveryPasswordModule. get pulls a
 * RecoveryPasswordPresenterImpl from the held provider, passes it to the module, null-checks it
 * and returns it unchanged under the presenter interface.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.presenter.RecoveryPasswordPresenter;
import com.garmevex.dictate.rules.presenter.RecoveryPasswordPresenterImpl;
import javax.inject.Provider;

public final class RecoveryPasswordPresenterFactory implements Factory<RecoveryPasswordPresenter> {
    /**
     * Fixed at construction and reused by every get.
     */
    private final RecoveryPasswordModule module;

    private final Provider<RecoveryPasswordPresenterImpl> provider;

    public RecoveryPasswordPresenterFactory(RecoveryPasswordModule module, Provider<RecoveryPasswordPresenterImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    /**
     * Equivalent to the constructor; no memoizing.
     */
    public static RecoveryPasswordPresenterFactory create(RecoveryPasswordModule module, Provider<RecoveryPasswordPresenterImpl> provider) {
        return new RecoveryPasswordPresenterFactory(module, provider);
    }

    /**
     * Always returns the passwordPresenterImpl argument, after the module call and the null check
     * in that order.
     */
    public static RecoveryPasswordPresenter provideRecoveryPasswordPresenter(RecoveryPasswordModule instance, RecoveryPasswordPresenterImpl passwordPresenterImpl) {
        instance.provideRecoveryPasswordPresenter(passwordPresenterImpl);
        // The module has already received the value when this check runs.
        Preconditions.checkNotNull(passwordPresenterImpl, "Cannot return null from a non-@Nullable @Provides method");
        return passwordPresenterImpl;
    }

    /**
     * No presenter is kept here; each call goes back to the provider.
     */
    @Override
    public RecoveryPasswordPresenter get() {
        return provideRecoveryPasswordPresenter(module, provider.get());
    }
}

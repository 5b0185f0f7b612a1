/*
 * Hands RecorderModule's presenter binding to the graph. get() takes a RecorderPresenterImpl from
 * the provider, passes it through the module's provide method and returns it after the null check.
 * The factory keeps no instance, so each get() asks the provider again.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.presenter.RecorderPresenter;
import com.garmevex.dictate.rules.presenter.RecorderPresenterImpl;
import javax.inject.Provider;

/**
 * Supplies RecorderPresenter via RecorderModule, returning the RecorderPresenterImpl from
 * the provider.
 */
public final class RecorderPresenterFactory implements Factory<RecorderPresenter> {
    private final RecorderModule module;

    private final Provider<RecorderPresenterImpl> provider;

    public RecorderPresenterFactory(RecorderModule module, Provider<RecorderPresenterImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static RecorderPresenterFactory create(RecorderModule module, Provider<RecorderPresenterImpl> provider) {
        return new RecorderPresenterFactory(module, provider);
    }

    /**
     * Static, so the same step can run without a factory. The check is made on impl itself,
     * because the module's return value is never read.
     */
    public static RecorderPresenter provideRecorderPresenter(RecorderModule instance, RecorderPresenterImpl impl) {
        // The module method's result is unused. The same impl object is
        // returned.
        instance.provideRecorderPresenter(impl);
        Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
        return impl;
    }

    @Override
    public RecorderPresenter get() {
        return provideRecorderPresenter(module, provider.get());
    }
}

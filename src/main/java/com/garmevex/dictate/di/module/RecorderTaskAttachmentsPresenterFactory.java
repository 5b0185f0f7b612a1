/*
 * Supplies RecorderTaskAttachmentsPresenter for injection from RecorderTaskAttachmentsModule. Each
 * get fetches a RecorderTaskAttachmentsPresenterImpl from the provider, hands it to the module's
 * provide method, null-checks it and returns that object under the presenter interface.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.presenter.RecorderTaskAttachmentsPresenter;
import com.garmevex.dictate.rules.presenter.RecorderTaskAttachmentsPresenterImpl;
import javax.inject.Provider;

public final class RecorderTaskAttachmentsPresenterFactory implements Factory<RecorderTaskAttachmentsPresenter> {
    /**
     * The module used on every request; never replaced after construction.
     */
    private final RecorderTaskAttachmentsModule module;

    /**
     * Asked once per get; the factory holds no presenter itself.
     */
    private final Provider<RecorderTaskAttachmentsPresenterImpl> provider;

    public RecorderTaskAttachmentsPresenterFactory(RecorderTaskAttachmentsModule module, Provider<RecorderTaskAttachmentsPresenterImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    /**
     * Plain alias for the constructor.
     */
    public static RecorderTaskAttachmentsPresenterFactory create(RecorderTaskAttachmentsModule module, Provider<RecorderTaskAttachmentsPresenterImpl> provider) {
        return new RecorderTaskAttachmentsPresenterFactory(module, provider);
    }

    /**
     * Callable without a factory instance; always returns the presenterImpl argument, after the
     * module and the null check have run.
     */
    public static RecorderTaskAttachmentsPresenter provideRecorderTaskAttachmentsPresenter(RecorderTaskAttachmentsModule instance, RecorderTaskAttachmentsPresenterImpl presenterImpl) {
        instance.provideRecorderTaskAttachmentsPresenter(presenterImpl);
        Preconditions.checkNotNull(presenterImpl, "Cannot return null from a non-@Nullable @Provides method");
        return presenterImpl;
    }

    /**
     * Whether one presenter is shared follows the provider's scope.
     */
    @Override
    public RecorderTaskAttachmentsPresenter get() {
        return provideRecorderTaskAttachmentsPresenter(module, provider.get());
    }
}

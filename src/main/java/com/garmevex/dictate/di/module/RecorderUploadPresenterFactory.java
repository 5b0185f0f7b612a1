/*
 * Each get() takes a RecorderUploadPresenterImpl from the provider and passes it, with the
 * UploadModule stored at construction, to the static provideRecorderUploadPresenter, which callers
 * can also use without an instance. That method calls the module's provideRecorderUploadPresenter
 * and ignores its result. It then checks the impl it was given and returns that same object, so
 * the module cannot substitute a different presenter.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.presenter.RecorderUploadPresenter;
import com.garmevex.dictate.rules.presenter.RecorderUploadPresenterImpl;
import javax.inject.Provider;

/**
 * Hands out RecorderUploadPresenter by returning the RecorderUploadPresenterImpl that the provider
 * builds.
 */
public final class RecorderUploadPresenterFactory implements Factory<RecorderUploadPresenter> {
    private final UploadModule module;

    private final Provider<RecorderUploadPresenterImpl> provider;

    public RecorderUploadPresenterFactory(UploadModule module, Provider<RecorderUploadPresenterImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static RecorderUploadPresenterFactory create(UploadModule module, Provider<RecorderUploadPresenterImpl> provider) {
        return new RecorderUploadPresenterFactory(module, provider);
    }

    public static RecorderUploadPresenter provideRecorderUploadPresenter(UploadModule instance, RecorderUploadPresenterImpl presenterImpl) {
        // Only side effects of this module call can matter, because its return value never reaches
        // the caller.
        instance.provideRecorderUploadPresenter(presenterImpl);
        // The check runs on the provider's object after the module call, so a null impl has
        // already been passed to the module by the time it is checked.
        Preconditions.checkNotNull(presenterImpl, "Cannot return null from a non-@Nullable @Provides method");
        return presenterImpl;
    }

    @Override
    public RecorderUploadPresenter get() {
        return provideRecorderUploadPresenter(module, provider.get());
    }
}

/*
 * Binds RecordingUploadInteractorBuilder for injection through UploadModule. get takes a
 * RecordingUploadInteractorBuilderImpl from the held provider, passes it to the module's provide
 * method, null-checks it and returns it unchanged as the builder interface.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.uploader.builder.RecordingUploadInteractorBuilder;
import com.garmevex.dictate.rules.domain.interactor.uploader.builder.RecordingUploadInteractorBuilderImpl;
import javax.inject.Provider;

public final class RecordingUploadInteractorBuilderFactory implements Factory<RecordingUploadInteractorBuilder> {
    /**
     * Set once by the constructor and used by every get.
     */
    private final UploadModule module;

    private final Provider<RecordingUploadInteractorBuilderImpl> provider;

    public RecordingUploadInteractorBuilderFactory(UploadModule module, Provider<RecordingUploadInteractorBuilderImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    /**
     * Static equivalent of the constructor, adding no caching.
     */
    public static RecordingUploadInteractorBuilderFactory create(UploadModule module, Provider<RecordingUploadInteractorBuilderImpl> provider) {
        return new RecordingUploadInteractorBuilderFactory(module, provider);
    }

    /**
     * Order is module call, then null check, then return; the returned object is always the
     * interactorBuilderImpl argument.
     */
    public static RecordingUploadInteractorBuilder provideRecordingUploadInteractorBuilder(UploadModule instance, RecordingUploadInteractorBuilderImpl interactorBuilderImpl) {
        instance.provideRecordingUploadInteractorBuilder(interactorBuilderImpl);
        // A null value has already reached the module before this line.
        Preconditions.checkNotNull(interactorBuilderImpl, "Cannot return null from a non-@Nullable @Provides method");
        return interactorBuilderImpl;
    }

    /**
     * Requests a fresh value from the provider on each call, so nothing is cached in this class.
     */
    @Override
    public RecordingUploadInteractorBuilder get() {
        return provideRecordingUploadInteractorBuilder(module, provider.get());
    }
}

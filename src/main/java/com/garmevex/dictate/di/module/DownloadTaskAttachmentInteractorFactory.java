/*
 * Wraps TaskAttachmentModule.provideDownloadTaskAttachmentInteractor as a Factory. On every call,
 * get() asks the provider first and then the module. Each request can therefore yield a new
 * interactor unless the provider or an enclosing DoubleCheck reuses one.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.DownloadTaskAttachmentInteractor;
import com.garmevex.dictate.rules.domain.interactor.DownloadTaskAttachmentInteractorImpl;
import javax.inject.Provider;

/**
 * Supplies DownloadTaskAttachmentInteractor through TaskAttachmentModule, returning what the module method makes of the
 * DownloadTaskAttachmentInteractorImpl the provider builds.
 */
public final class DownloadTaskAttachmentInteractorFactory implements Factory<DownloadTaskAttachmentInteractor> {
    /**
     * Set once at construction and passed to every module call.
     */
    private final TaskAttachmentModule module;

    private final Provider<DownloadTaskAttachmentInteractorImpl> provider;

    public DownloadTaskAttachmentInteractorFactory(TaskAttachmentModule module, Provider<DownloadTaskAttachmentInteractorImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static DownloadTaskAttachmentInteractorFactory create(TaskAttachmentModule module, Provider<DownloadTaskAttachmentInteractorImpl> provider) {
        return new DownloadTaskAttachmentInteractorFactory(module, provider);
    }

    /**
     * Here the module's own return value is null-checked and returned. Whatever the module gives
     * back for impl, not impl itself, is what reaches the caller.
     */
    public static DownloadTaskAttachmentInteractor provideDownloadTaskAttachmentInteractor(TaskAttachmentModule instance, DownloadTaskAttachmentInteractorImpl impl) {
        return Preconditions.checkNotNull(instance.provideDownloadTaskAttachmentInteractor(impl), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public DownloadTaskAttachmentInteractor get() {
        return provideDownloadTaskAttachmentInteractor(module, provider.get());
    }
}

/*
 * Each get() pulls a ToggleIncludeTaskAttachmentInteractorImpl from the provider and passes it,
 * with the TaskAttachmentModule stored at construction, to the static
 * provideToggleIncludeTaskAttachmentInteractor. That static method can also be called directly by
 * code that already holds a module and an impl. Nothing is cached between calls, so reuse of one
 * interactor depends on the provider and the module.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.ToggleIncludeTaskAttachmentInteractor;
import com.garmevex.dictate.rules.domain.interactor.ToggleIncludeTaskAttachmentInteractorImpl;
import javax.inject.Provider;

/**
 * Supplies ToggleIncludeTaskAttachmentInteractor through TaskAttachmentModule, returning what the module method makes of the
 * ToggleIncludeTaskAttachmentInteractorImpl the provider builds.
 */
public final class ToggleIncludeTaskAttachmentInteractorFactory implements Factory<ToggleIncludeTaskAttachmentInteractor> {
    private final TaskAttachmentModule module;

    private final Provider<ToggleIncludeTaskAttachmentInteractorImpl> provider;

    public ToggleIncludeTaskAttachmentInteractorFactory(TaskAttachmentModule module, Provider<ToggleIncludeTaskAttachmentInteractorImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static ToggleIncludeTaskAttachmentInteractorFactory create(TaskAttachmentModule module, Provider<ToggleIncludeTaskAttachmentInteractorImpl> provider) {
        return new ToggleIncludeTaskAttachmentInteractorFactory(module, provider);
    }

    public static ToggleIncludeTaskAttachmentInteractor provideToggleIncludeTaskAttachmentInteractor(TaskAttachmentModule instance, ToggleIncludeTaskAttachmentInteractorImpl impl) {
        // What comes back is the module's return value after the null check, not impl itself, so
        // the module decides which ToggleIncludeTaskAttachmentInteractor is handed out and a null
        // from the module fails here.
        return Preconditions.checkNotNull(instance.provideToggleIncludeTaskAttachmentInteractor(impl), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public ToggleIncludeTaskAttachmentInteractor get() {
        // The provider is called first, then the module, then the check, and this order repeats on
        // each call.
        return provideToggleIncludeTaskAttachmentInteractor(module, provider.get());
    }
}

/*
 * Supplies SaveDraftTaskQueueInteractor for injection through RecorderModule. Each get fetches a
 * SaveDraftTaskQueueInteractorImpl from the provider, passes it to the module's provide method,
 * checks it is non-null and returns that same object typed as the interface.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.SaveDraftTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.SaveDraftTaskQueueInteractorImpl;
import javax.inject.Provider;

public final class SaveDraftTaskQueueInteractorFactory implements Factory<SaveDraftTaskQueueInteractor> {
    /**
     * Set once in the constructor and shared by all requests.
     */
    private final RecorderModule module;

    /**
     * Source of the implementation, queried once per get.
     */
    private final Provider<SaveDraftTaskQueueInteractorImpl> provider;

    public SaveDraftTaskQueueInteractorFactory(RecorderModule module,
                                               Provider<SaveDraftTaskQueueInteractorImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    /**
     * Static shortcut equal to the constructor; adds no caching.
     */
    public static SaveDraftTaskQueueInteractorFactory create(RecorderModule module,
                                                             Provider<SaveDraftTaskQueueInteractorImpl> provider) {
        return new SaveDraftTaskQueueInteractorFactory(module, provider);
    }

    /**
     * Three steps in fixed order: call the module with saveDraftTaskQueueInteractor, run the null
     * check, return that same argument.
     */
    public static SaveDraftTaskQueueInteractor provideSaveDraftTaskQueueInteractor(RecorderModule instance,
                                                                                   SaveDraftTaskQueueInteractorImpl saveDraftTaskQueueInteractor) {
        instance.provideSaveDraftTaskQueueInteractor(saveDraftTaskQueueInteractor);
        // Comes after the module call, so a null value is passed to the module before this line
        // sees it.
        Preconditions.checkNotNull(saveDraftTaskQueueInteractor, "Cannot return null from a non-@Nullable @Provides method");
        return saveDraftTaskQueueInteractor;
    }

    /**
     * Whether callers share one interactor depends on the provider's scope.
     */
    @Override
    public SaveDraftTaskQueueInteractor get() {
        return provideSaveDraftTaskQueueInteractor(module, provider.get());
    }
}

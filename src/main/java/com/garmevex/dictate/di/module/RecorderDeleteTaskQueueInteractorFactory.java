/*
 * Binds DeleteTaskQueueInteractor for injection via RecorderModule. get pulls a
 * DeleteTaskQueueInteractorImpl from the held provider, passes it to the module's provide method,
 * null-checks it and returns the same object typed as the interface.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskQueueInteractorImpl;
import javax.inject.Provider;

public final class RecorderDeleteTaskQueueInteractorFactory implements Factory<DeleteTaskQueueInteractor> {
    /**
     * Fixed at construction; shared by all get calls.
     */
    private final RecorderModule module;

    private final Provider<DeleteTaskQueueInteractorImpl> provider;

    public RecorderDeleteTaskQueueInteractorFactory(RecorderModule module, Provider<DeleteTaskQueueInteractorImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    /**
     * Equivalent to calling the constructor; no caching is added.
     */
    public static RecorderDeleteTaskQueueInteractorFactory create(RecorderModule module, Provider<DeleteTaskQueueInteractorImpl> provider) {
        return new RecorderDeleteTaskQueueInteractorFactory(module, provider);
    }

    /**
     * Returns exactly the queueInteractor argument once the module call and null check are done.
     */
    public static DeleteTaskQueueInteractor provideDeleteTaskQueueInteractor(RecorderModule instance, DeleteTaskQueueInteractorImpl queueInteractor) {
        instance.provideDeleteTaskQueueInteractor(queueInteractor);
        // Follows the module call, so the module receives a null implementation before this test
        // can see it.
        Preconditions.checkNotNull(queueInteractor, "Cannot return null from a non-@Nullable @Provides method");
        return queueInteractor;
    }

    /**
     * A new provider value is requested on each call.
     */
    @Override
    public DeleteTaskQueueInteractor get() {
        return provideDeleteTaskQueueInteractor(module, provider.get());
    }
}

/*
 * Builds PlaybackInteractorImpl from an InteractorRunner and a Dispatcher. The factory stores both
 * providers and resolves them only inside get(), passing the values on to newInstance.
 */
package com.garmevex.dictate.rules.domain.interactor;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Takes no OkHttpClientManager, so only two providers are held.
 */
public final class PlaybackInteractorImpl_Factory implements Factory<PlaybackInteractorImpl> {
    private final Provider<InteractorRunner> interactorExecutorProvider;
    private final Provider<Dispatcher> mainThreadProvider;

    public PlaybackInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider) {
        this.interactorExecutorProvider = interactorExecutorProvider;
        this.mainThreadProvider = mainThreadProvider;
    }

    @Override
    public PlaybackInteractorImpl get() {
        // Returns a distinct object each time, because newInstance always calls new.
        return newInstance(this.interactorExecutorProvider.get(), this.mainThreadProvider.get());
    }

    public static PlaybackInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider, Provider<Dispatcher> mainThreadProvider) {
        return new PlaybackInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider);
    }

    /**
     * Runner first, dispatcher second, matching the constructor.
     */
    public static PlaybackInteractorImpl newInstance(InteractorRunner interactorExecutor, Dispatcher mainThread) {
        return new PlaybackInteractorImpl(interactorExecutor, mainThread);
    }
}

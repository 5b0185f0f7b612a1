/*
 * Routes a ThreadExecutor through ExecutorModule so it serves as the graph's InteractorRunner,
 * calling the module once per request.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import async.executor.InteractorRunner;
import async.executor.ThreadExecutor;
import javax.inject.Provider;

/**
 * Exposes the ThreadExecutor from the provider as an InteractorRunner.
 */
public final class BackgroundExecutorFactory implements Factory<InteractorRunner> {
    private final ExecutorModule module;

    private final Provider<ThreadExecutor> provider;

    public BackgroundExecutorFactory(ExecutorModule module, Provider<ThreadExecutor> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static BackgroundExecutorFactory create(ExecutorModule module, Provider<ThreadExecutor> provider) {
        return new BackgroundExecutorFactory(module, provider);
    }

    /**
     * The module's result is dropped. The threadExecutor passed in is checked and returned, which
     * compiles only because ThreadExecutor is an InteractorRunner. The module is invoked before
     * the null check, so it would receive a null argument if the provider yielded one.
     */
    public static InteractorRunner provideExecutor(ExecutorModule instance, ThreadExecutor threadExecutor) {
        instance.provideExecutor(threadExecutor);
        Preconditions.checkNotNull(threadExecutor, "Cannot return null from a non-@Nullable @Provides method");
        return threadExecutor;
    }

    @Override
    public InteractorRunner get() {
        // The executor comes from the provider on each call. This class holds no instance.
        return provideExecutor(module, provider.get());
    }
}

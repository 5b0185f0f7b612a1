package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import async.executor.Dispatcher;
import async.executor.MainThreadDispatcher;
import javax.inject.Provider;

/**
 * This supplies Dispatcher from a MainThreadDispatcher provider through ExecutorModule.
 */
public final class ConfigFactory implements Factory<Dispatcher> {
  private final ExecutorModule module;

  private final Provider<MainThreadDispatcher> provider;

  public ConfigFactory(ExecutorModule module, Provider<MainThreadDispatcher> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public Dispatcher get() {
    // Each call pulls a new MainThreadDispatcher from the provider; nothing is kept.
    return provideConfig(module, provider.get());
  }

  public static ConfigFactory create(ExecutorModule module, Provider<MainThreadDispatcher> provider) {
    return new ConfigFactory(module, provider);
  }

  /** Proxies {@link ExecutorModule#provideMainThreadScheduler(MainThreadDispatcher)}. */
  public static Dispatcher provideConfig(ExecutorModule instance, MainThreadDispatcher scheduler) {
    // This calls provideMainThreadScheduler and ignores its result. The received scheduler
    // argument is returned.
    instance.provideMainThreadScheduler(scheduler);
    Preconditions.checkNotNull(scheduler, "Cannot return null from a non-@Nullable @Provides method");
    return scheduler;
  }
}

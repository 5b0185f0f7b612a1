/*
 * Exposes a MainThreadDispatcher as the Dispatcher interface through ExecutorModule. get() feeds
 * the provider's result to the static proxy, which lets the module see the dispatcher and then
 * returns that same object. The assignment to Dispatcher compiles only because
 * MainThreadDispatcher is a Dispatcher subtype.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import async.executor.Dispatcher;
import async.executor.MainThreadDispatcher;
import javax.inject.Provider;

/**
 * This supplies Dispatcher from a MainThreadDispatcher provider through ExecutorModule.
 */
public final class MainThreadSchedulerFactory implements Factory<Dispatcher> {
  private final ExecutorModule module;

  private final Provider<MainThreadDispatcher> provider;

  public MainThreadSchedulerFactory(ExecutorModule module, Provider<MainThreadDispatcher> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public Dispatcher get() {
    // Each call pulls a new MainThreadDispatcher from the provider; nothing is kept.
    return provideMainThreadScheduler(module, provider.get());
  }

  public static MainThreadSchedulerFactory create(ExecutorModule module, Provider<MainThreadDispatcher> provider) {
    return new MainThreadSchedulerFactory(module, provider);
  }

  /** Proxies {@link ExecutorModule#provideMainThreadScheduler(MainThreadDispatcher)}. */
  public static Dispatcher provideMainThreadScheduler(ExecutorModule instance, MainThreadDispatcher scheduler) {
    // The module call's result is ignored, and a null dispatcher is passed to the module before
    // checkNotNull sees it.
    instance.provideMainThreadScheduler(scheduler);
    Preconditions.checkNotNull(scheduler, "Cannot return null from a non-@Nullable @Provides method");
    return scheduler;
  }
}

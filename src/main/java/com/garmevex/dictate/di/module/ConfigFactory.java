package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import javax.inject.Provider;

/**
 * This supplies f.c.b.a.e_2 from an f.c.b.a.f_2 provider through ExecutorModule.
 */
public final class ConfigFactory implements Factory<f.c.b.a.e_2> {
  private final ExecutorModule module;

  private final Provider<f.c.b.a.f_2> provider;

  public ConfigFactory(ExecutorModule module, Provider<f.c.b.a.f_2> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public f.c.b.a.e_2 get() {
    // Each call pulls a new f.c.b.a.f_2 from the provider; nothing is kept.
    return provideConfig(module, provider.get());
  }

  public static ConfigFactory create(ExecutorModule module, Provider<f.c.b.a.f_2> provider) {
    return new ConfigFactory(module, provider);
  }

  /** Proxies {@link ExecutorModule#provideMainThreadScheduler(f.c.b.a.f_2)}. */
  public static f.c.b.a.e_2 provideConfig(ExecutorModule instance, f.c.b.a.f_2 scheduler) {
    // This calls provideMainThreadScheduler and ignores its result. The received scheduler
    // argument is returned.
    instance.provideMainThreadScheduler(scheduler);
    Preconditions.checkNotNull(scheduler, "Cannot return null from a non-@Nullable @Provides method");
    return scheduler;
  }
}

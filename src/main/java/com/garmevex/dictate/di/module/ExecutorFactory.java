/*
 * Holds one static helper that asks AppUpdateModule for its main-thread Executor and returns it
 * after a checkNotNull call; no instance state exists.
 */
package com.garmevex.dictate.di.module;

import app.provider.Preconditions;
import java.util.concurrent.Executor;

public final class ExecutorFactory {

  public ExecutorFactory() {

  }

  /** Proxies {@link AppUpdateModule#getMainThreadExecutor()}. */
  public static Executor provideExecutor(AppUpdateModule instance) {
    return Preconditions.checkNotNull(instance.getMainThreadExecutor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

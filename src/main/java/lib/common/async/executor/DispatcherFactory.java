/*
 * Dagger factory that builds a new MainThreadDispatcher on every get() call, while create() always
 * returns the same shared factory instance.
 */
package lib.common.async.executor;

import async.executor.MainThreadDispatcher;
import dagger.internal.Factory;

public final class DispatcherFactory implements Factory<MainThreadDispatcher> {
  private static final DispatcherFactory INSTANCE = new DispatcherFactory();

  @Override
  public MainThreadDispatcher get() {
    return new MainThreadDispatcher();
  }

  public static DispatcherFactory create() {
    return INSTANCE;
  }
}

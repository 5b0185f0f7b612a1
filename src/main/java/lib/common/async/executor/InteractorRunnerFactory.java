/*
 * Dagger factory that builds a new ThreadExecutor on every get() call, while create() always
 * returns the same shared factory instance.
 */
package lib.common.async.executor;

import async.executor.ThreadExecutor;
import dagger.internal.Factory;

public final class InteractorRunnerFactory implements Factory<ThreadExecutor> {
  private static final InteractorRunnerFactory INSTANCE = new InteractorRunnerFactory();

  @Override
  public ThreadExecutor get() {
    return new ThreadExecutor();
  }

  public static InteractorRunnerFactory create() {
    return INSTANCE;
  }
}

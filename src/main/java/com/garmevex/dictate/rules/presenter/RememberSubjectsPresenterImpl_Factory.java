/*
 * Builds RememberSubjectsPresenterImpl, which takes no dependencies, so the factory holds no
 * providers.
 */
package com.garmevex.dictate.rules.presenter;

import dagger.internal.Factory;

public final class RememberSubjectsPresenterImpl_Factory implements Factory<RememberSubjectsPresenterImpl> {
  @Override
  public RememberSubjectsPresenterImpl get() {
    return newInstance();
  }

  public static RememberSubjectsPresenterImpl_Factory create() {
    // Returns one shared factory rather than a new one per call; get() on it still builds a new
    // presenter each time.
    return InstanceHolder.INSTANCE;
  }

  public static RememberSubjectsPresenterImpl newInstance() {
    return new RememberSubjectsPresenterImpl();
  }

  /**
   * The nested holder class is initialised by the JVM on first access to INSTANCE, making creation
   * lazy and done exactly once even under concurrent calls.
   */
  private static final class InstanceHolder {
    private static final RememberSubjectsPresenterImpl_Factory INSTANCE = new RememberSubjectsPresenterImpl_Factory();
  }
}

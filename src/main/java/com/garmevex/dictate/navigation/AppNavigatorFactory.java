/*
 * Dagger factory that builds a new AppNavigator on every get() or create() call, while the factory
 * itself is a single, lazily made instance.
 */
package com.garmevex.dictate.navigation;

public final class AppNavigatorFactory implements dagger.internal.Factory<AppNavigator> {
  private static final class Holder {
    private static final AppNavigatorFactory INSTANCE = new AppNavigatorFactory();
  }

  public static AppNavigatorFactory getInstance() {
    return Holder.INSTANCE;
  }

  public static AppNavigator create() {
    return new AppNavigator();
  }

  @Override
  public AppNavigator get() {
    return create();
  }
}

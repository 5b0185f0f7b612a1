/*
 * Creates AuthNavigatorImpl objects for Dagger. The factory is one shared instance held in Holder,
 * yet each get() returns a newly constructed navigator.
 */
package com.garmevex.dictate.navigation;

public final class AuthNavigatorFactory implements dagger.internal.Factory<AuthNavigatorImpl> {
  private static final class Holder {
    private static final AuthNavigatorFactory INSTANCE = new AuthNavigatorFactory();
  }

  public static AuthNavigatorFactory getInstance() {
    return Holder.INSTANCE;
  }

  public static AuthNavigatorImpl create() {
    return new AuthNavigatorImpl();
  }

  @Override
  public AuthNavigatorImpl get() {
    return create();
  }
}

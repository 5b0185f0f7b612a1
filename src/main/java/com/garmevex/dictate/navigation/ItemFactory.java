package com.garmevex.dictate.navigation;

public final class ItemFactory implements dagger.internal.Factory<AuthNavigatorImpl> {
  /**
   * Holder delays creating INSTANCE until the first getInstance() call. JVM class initialization
   * makes this thread-safe.
   */
  private static final class Holder {
    private static final ItemFactory INSTANCE = new ItemFactory();
  }

  public static ItemFactory getInstance() {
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

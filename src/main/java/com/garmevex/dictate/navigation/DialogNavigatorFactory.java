/*
 * Factory for DialogNavigator with no dependencies: get() delegates to create(), which calls the
 * no-argument constructor.
 */
package com.garmevex.dictate.navigation;

public final class DialogNavigatorFactory implements dagger.internal.Factory<DialogNavigator> {
  /**
   * The JVM initializes Holder once, on the first getInstance() call.
   */
  private static final class Holder {
    private static final DialogNavigatorFactory INSTANCE = new DialogNavigatorFactory();
  }

  public static DialogNavigatorFactory getInstance() {
    return Holder.INSTANCE;
  }

  public static DialogNavigator create() {
    return new DialogNavigator();
  }

  @Override
  public DialogNavigator get() {
    return create();
  }
}

package com.garmevex.dictate.core.navigation;

import com.garmevex.dictate.navigation.DialogNavigator;
import dagger.internal.Factory;

/**
 * Builds a new DialogNavigator on each get(); it takes no inputs.
 */
public final class DialogRouterImpl_Factory implements Factory<DialogNavigator> {
  private static final DialogRouterImpl_Factory INSTANCE = new DialogRouterImpl_Factory();

  @Override
  public DialogNavigator get() {
    return new DialogNavigator();
  }

  public static DialogRouterImpl_Factory create() {
    return INSTANCE;
  }
}

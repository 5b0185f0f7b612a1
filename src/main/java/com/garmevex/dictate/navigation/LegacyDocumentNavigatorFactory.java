/*
 * Supplies LegacyDocumentNavigator instances, the type that SettingsRouterProvider takes a
 * provider of. getInstance returns one shared factory, while create and get build a new navigator
 * each time.
 */
package com.garmevex.dictate.navigation;

public final class LegacyDocumentNavigatorFactory implements dagger.internal.Factory<LegacyDocumentNavigator> {
  private static final class Holder {
    private static final LegacyDocumentNavigatorFactory INSTANCE = new LegacyDocumentNavigatorFactory();
  }

  public static LegacyDocumentNavigatorFactory getInstance() {
    return Holder.INSTANCE;
  }

  public static LegacyDocumentNavigator create() {
    return new LegacyDocumentNavigator();
  }

  @Override
  public LegacyDocumentNavigator get() {
    return create();
  }
}

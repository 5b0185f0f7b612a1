/*
 * Exposes a LegacyDocumentNavigator as the DocumentNavigator binding of SettingsModule. get()
 * takes a navigator from the injected provider, hands it to the module's provideSettingsRouter and
 * returns that same navigator.
 */
package com.garmevex.dictate.di.module;

import com.garmevex.dictate.navigation.DocumentNavigator;
import com.garmevex.dictate.navigation.LegacyDocumentNavigator;

public final class SettingsRouterProvider implements dagger.internal.Factory<DocumentNavigator> {
  private final SettingsModule module;

  /**
   * Source of the concrete navigator. It is called once per get(), so repeated lookups create or
   * share navigators as this provider decides.
   */
  private final javax.inject.Provider<LegacyDocumentNavigator> provider;

  public SettingsRouterProvider(SettingsModule module, javax.inject.Provider<LegacyDocumentNavigator> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static SettingsRouterProvider create(SettingsModule module,
      javax.inject.Provider<LegacyDocumentNavigator> provider) {
    return new SettingsRouterProvider(module, provider);
  }

  public static DocumentNavigator provideSettingsRouter(SettingsModule instance,
      LegacyDocumentNavigator legacyDocumentNavigator) {
    instance.provideSettingsRouter(legacyDocumentNavigator);
    app.provider.Preconditions.checkNotNull(legacyDocumentNavigator, "Cannot return null from a non-@Nullable @Provides method");
    return legacyDocumentNavigator;
  }

  @Override
  public DocumentNavigator get() {
    return provideSettingsRouter(module, provider.get());
  }
}

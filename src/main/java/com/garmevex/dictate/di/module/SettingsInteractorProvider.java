/*
 * Dagger factory for SettingsInteractor: get() takes a SettingsInteractorImpl from the Provider,
 * passes it to SettingsModule, and returns the impl after Preconditions.checkNotNull.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.SettingsInteractor;
import com.garmevex.dictate.rules.domain.interactor.SettingsInteractorImpl;
import javax.inject.Provider;

public final class SettingsInteractorProvider implements Factory<SettingsInteractor> {
  /**
   * Same module type as the other settings factories; only provideSettingsInteractor is used here.
   */
  private final SettingsModule module;

  private final Provider<SettingsInteractorImpl> provider;

  public SettingsInteractorProvider(SettingsModule module, Provider<SettingsInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  /**
   * No caching: each call resolves the impl and calls the module anew.
   */
  @Override
  public SettingsInteractor get() {
    return provideSettingsInteractor(module, provider.get());
  }

  public static SettingsInteractorProvider create(SettingsModule module,
      Provider<SettingsInteractorImpl> provider) {
    return new SettingsInteractorProvider(module, provider);
  }

  public static SettingsInteractor provideSettingsInteractor(SettingsModule instance,
      SettingsInteractorImpl impl) {
    instance.provideSettingsInteractor(impl);
    // Returns impl itself, so the interface callers get and the concrete instance are the same
    // object.
    return Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
  }
}

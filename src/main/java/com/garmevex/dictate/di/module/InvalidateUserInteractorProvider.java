/*
 * Dagger factory for InvalidateUserInteractor drawn from SettingsModule. get() takes an
 * InvalidateUserInteractorImpl from the Provider, passes it to the module's provide method, and
 * returns the impl after Preconditions.checkNotNull.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.InvalidateUserInteractor;
import com.garmevex.dictate.rules.domain.interactor.InvalidateUserInteractorImpl;
import javax.inject.Provider;

public final class InvalidateUserInteractorProvider implements Factory<InvalidateUserInteractor> {
  /**
   * SettingsModule also backs the settings, toggle-upload and update-user factories; here only
   * provideInvalidateUserInteractor is called.
   */
  private final SettingsModule module;

  /**
   * Provider for the impl; scoping of the binding lives there, not in this class.
   */
  private final Provider<InvalidateUserInteractorImpl> provider;

  public InvalidateUserInteractorProvider(SettingsModule module,
      Provider<InvalidateUserInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public InvalidateUserInteractor get() {
    return provideInvalidateUserInteractor(module, provider.get());
  }

  public static InvalidateUserInteractorProvider create(SettingsModule module,
      Provider<InvalidateUserInteractorImpl> provider) {
    return new InvalidateUserInteractorProvider(module, provider);
  }

  public static InvalidateUserInteractor provideInvalidateUserInteractor(SettingsModule instance,
      InvalidateUserInteractorImpl impl) {
    // impl, not the module's result, is what passes to the check and is returned.
    instance.provideInvalidateUserInteractor(impl);
    return Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
  }
}

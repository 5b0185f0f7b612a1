/*
 * Dagger factory for UpdateUserInteractor: each get() pulls an UpdateUserInteractorImpl from the
 * Provider, lets SettingsModule see it, and returns the impl after Preconditions.checkNotNull.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserInteractorImpl;
import javax.inject.Provider;

public final class UpdateUserInteractorProvider implements Factory<UpdateUserInteractor> {
  /**
   * Same module type as InvalidateUserInteractorProvider and the other settings factories.
   */
  private final SettingsModule module;

  private final Provider<UpdateUserInteractorImpl> provider;

  public UpdateUserInteractorProvider(SettingsModule module,
      Provider<UpdateUserInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  /**
   * No cache: both the Provider and the module are called on every invocation.
   */
  @Override
  public UpdateUserInteractor get() {
    return provideUpdateUserInteractor(module, provider.get());
  }

  public static UpdateUserInteractorProvider create(SettingsModule module,
      Provider<UpdateUserInteractorImpl> provider) {
    return new UpdateUserInteractorProvider(module, provider);
  }

  public static UpdateUserInteractor provideUpdateUserInteractor(SettingsModule instance,
      UpdateUserInteractorImpl impl) {
    instance.provideUpdateUserInteractor(impl);
    // The object returned is impl, not whatever the module call produced.
    return Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
  }
}

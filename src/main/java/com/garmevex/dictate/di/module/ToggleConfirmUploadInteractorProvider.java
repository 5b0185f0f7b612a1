/*
 * Dagger factory for ToggleConfirmUploadInteractor: get() takes a
 * ToggleConfirmUploadInteractorImpl from the Provider, passes it to SettingsModule, and returns
 * that impl once Preconditions.checkNotNull has seen it.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.ToggleConfirmUploadInteractor;
import com.garmevex.dictate.rules.domain.interactor.ToggleConfirmUploadInteractorImpl;
import javax.inject.Provider;

public final class ToggleConfirmUploadInteractorProvider
    implements Factory<ToggleConfirmUploadInteractor> {
  /**
   * Same module type as the other settings-related factories; only
   * provideToggleConfirmUploadInteractor is called here.
   */
  private final SettingsModule module;

  /**
   * Supplies the impl; this factory adds no scoping of its own.
   */
  private final Provider<ToggleConfirmUploadInteractorImpl> provider;

  public ToggleConfirmUploadInteractorProvider(SettingsModule module,
      Provider<ToggleConfirmUploadInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public ToggleConfirmUploadInteractor get() {
    return provideToggleConfirmUploadInteractor(module, provider.get());
  }

  public static ToggleConfirmUploadInteractorProvider create(SettingsModule module,
      Provider<ToggleConfirmUploadInteractorImpl> provider) {
    return new ToggleConfirmUploadInteractorProvider(module, provider);
  }

  public static ToggleConfirmUploadInteractor provideToggleConfirmUploadInteractor(
      SettingsModule instance, ToggleConfirmUploadInteractorImpl impl) {
    // impl reaches the module before the null check, so a null impl is seen there first.
    instance.provideToggleConfirmUploadInteractor(impl);
    return Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
  }
}

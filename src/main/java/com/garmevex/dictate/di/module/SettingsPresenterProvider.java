/*
 * Dagger factory for SettingsPresenter: get() resolves a SettingsPresenterImpl, lets
 * SettingsModule see it, and returns that impl once Preconditions.checkNotNull is done.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.presenter.SettingsPresenter;
import com.garmevex.dictate.rules.presenter.SettingsPresenterImpl;
import javax.inject.Provider;

public final class SettingsPresenterProvider implements Factory<SettingsPresenter> {
  private final SettingsModule module;

  /**
   * Concrete presenter source; callers receive it typed as SettingsPresenter.
   */
  private final Provider<SettingsPresenterImpl> provider;

  public SettingsPresenterProvider(SettingsModule module, Provider<SettingsPresenterImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public SettingsPresenter get() {
    return provideSettingsPresenter(module, provider.get());
  }

  /**
   * Stores the arguments only; nothing is resolved until get().
   */
  public static SettingsPresenterProvider create(SettingsModule module,
      Provider<SettingsPresenterImpl> provider) {
    return new SettingsPresenterProvider(module, provider);
  }

  public static SettingsPresenter provideSettingsPresenter(SettingsModule instance,
      SettingsPresenterImpl impl) {
    // The module sees impl before the check, so a null impl would reach the module first.
    instance.provideSettingsPresenter(impl);
    return Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
  }
}

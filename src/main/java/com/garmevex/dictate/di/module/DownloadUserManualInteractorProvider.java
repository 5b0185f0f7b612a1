/*
 * Binds the DownloadUserManualInteractor interface to DownloadUserManualInteractorImpl for Dagger,
 * using UserManualModule. Each get() asks implProvider for an impl and routes it through
 * provideDownloadUserManualInteractor, so whether callers share one instance depends on how
 * implProvider is scoped.
 */
package com.garmevex.dictate.di.module;

import com.garmevex.dictate.rules.domain.interactor.DownloadUserManualInteractor;
import com.garmevex.dictate.rules.domain.interactor.DownloadUserManualInteractorImpl;

public final class DownloadUserManualInteractorProvider implements dagger.internal.Factory<DownloadUserManualInteractor> {
  private final UserManualModule module;

  private final javax.inject.Provider<DownloadUserManualInteractorImpl> implProvider;

  public DownloadUserManualInteractorProvider(UserManualModule module,
      javax.inject.Provider<DownloadUserManualInteractorImpl> implProvider) {
    this.module = module;
    this.implProvider = implProvider;
  }

  public static DownloadUserManualInteractorProvider create(UserManualModule module,
      javax.inject.Provider<DownloadUserManualInteractorImpl> implProvider) {
    return new DownloadUserManualInteractorProvider(module, implProvider);
  }

  /**
   * Static, so it can be called with values already in hand. The module call's result is
   * discarded, and impl is null-checked and returned unchanged.
   */
  public static DownloadUserManualInteractor provideDownloadUserManualInteractor(
      UserManualModule instance, DownloadUserManualInteractorImpl impl) {
    instance.provideDownloadUserManualInteractor(impl);
    app.provider.Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
    return impl;
  }

  @Override
  public DownloadUserManualInteractor get() {
    return provideDownloadUserManualInteractor(module, implProvider.get());
  }
}

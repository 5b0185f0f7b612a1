/*
 * Produces UserManualPresenter from a UserManualPresenterImpl provider through UserManualModule.
 * get() obtains the impl, lets the module's provide method see it, and returns that impl as the
 * presenter interface.
 */
package com.garmevex.dictate.di.module;

import com.garmevex.dictate.rules.presenter.UserManualPresenter;
import com.garmevex.dictate.rules.presenter.UserManualPresenterImpl;
import dagger.internal.Factory;
import app.provider.Preconditions;
import javax.inject.Provider;

public final class UserManualPresenterFactory implements Factory<UserManualPresenter> {
  private final UserManualModule module;

  private final Provider<UserManualPresenterImpl> provider;

  public UserManualPresenterFactory(UserManualModule module, Provider<UserManualPresenterImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public UserManualPresenter get() {
    // Each call goes back to the provider; no presenter is held here.
    return provideUserManualPresenter(module, provider.get());
  }

  public static UserManualPresenterFactory create(UserManualModule module, Provider<UserManualPresenterImpl> provider) {
    return new UserManualPresenterFactory(module, provider);
  }

  /** Proxies {@link UserManualModule#provideUserManualPresenter(UserManualPresenterImpl)}. */
  public static UserManualPresenter provideUserManualPresenter(UserManualModule instance, UserManualPresenterImpl impl) {
    // The module's result is ignored, so the returned presenter is always the impl argument after
    // the null check.
    instance.provideUserManualPresenter(impl);
    Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
    return impl;
  }
}

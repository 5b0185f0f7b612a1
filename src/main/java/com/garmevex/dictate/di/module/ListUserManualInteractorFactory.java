/*
 * Supplies ListUserManualInteractor for UserManualModule. get() pulls a
 * ListUserManualInteractorImpl from the stored provider and sends it through the static proxy,
 * which invokes the module method and returns the same impl as the interface type. The factory
 * itself keeps only the module and provider references.
 */
package com.garmevex.dictate.di.module;

import com.garmevex.dictate.rules.domain.interactor.ListUserManualInteractor;
import com.garmevex.dictate.rules.domain.interactor.ListUserManualInteractorImpl;
import dagger.internal.Factory;
import app.provider.Preconditions;
import javax.inject.Provider;

public final class ListUserManualInteractorFactory implements Factory<ListUserManualInteractor> {
  private final UserManualModule module;

  private final Provider<ListUserManualInteractorImpl> provider;

  public ListUserManualInteractorFactory(UserManualModule module, Provider<ListUserManualInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public ListUserManualInteractor get() {
    // A fresh provider lookup happens on every call, so caching, if any, lives outside this class.
    return provideListUserManualInteractor(module, provider.get());
  }

  public static ListUserManualInteractorFactory create(UserManualModule module, Provider<ListUserManualInteractorImpl> provider) {
    return new ListUserManualInteractorFactory(module, provider);
  }

  /** Proxies {@link UserManualModule#provideListUserManualInteractor(ListUserManualInteractorImpl)}. */
  public static ListUserManualInteractor provideListUserManualInteractor(UserManualModule instance, ListUserManualInteractorImpl impl) {
    // The module's return value is thrown away; the impl argument is what gets null-checked and
    // returned.
    instance.provideListUserManualInteractor(impl);
    Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
    return impl;
  }
}

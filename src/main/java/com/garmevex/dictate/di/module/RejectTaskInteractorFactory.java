/*
 * Supplies RejectTaskInteractor from QueueModule. get() pulls a RejectTaskInteractorImpl from the
 * stored provider and routes it through the static proxy, which invokes the module method and then
 * returns the same impl as the interface.
 */
package com.garmevex.dictate.di.module;

import com.garmevex.dictate.rules.domain.interactor.RejectTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.RejectTaskInteractorImpl;
import dagger.internal.Factory;
import app.provider.Preconditions;
import javax.inject.Provider;

public final class RejectTaskInteractorFactory implements Factory<RejectTaskInteractor> {
  private final QueueModule module;

  private final Provider<RejectTaskInteractorImpl> provider;

  public RejectTaskInteractorFactory(QueueModule module, Provider<RejectTaskInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public RejectTaskInteractor get() {
    // No caching here; the provider is consulted on every call.
    return provideRejectTaskInteractor(module, provider.get());
  }

  public static RejectTaskInteractorFactory create(QueueModule module, Provider<RejectTaskInteractorImpl> provider) {
    return new RejectTaskInteractorFactory(module, provider);
  }

  /** Proxies {@link QueueModule#provideRejectTaskInteractor(RejectTaskInteractorImpl)}. */
  public static RejectTaskInteractor provideRejectTaskInteractor(QueueModule instance, RejectTaskInteractorImpl impl) {
    // The module's return value is ignored, so the result is always the impl argument after the
    // null check.
    instance.provideRejectTaskInteractor(impl);
    Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
    return impl;
  }
}

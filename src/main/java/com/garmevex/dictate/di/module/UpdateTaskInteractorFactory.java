/*
 * Supplies UpdateTaskInteractor from QueueModule. get() fetches an UpdateTaskInteractorImpl from
 * the wrapped provider and routes it through the static proxy, which calls the module method and
 * returns that impl typed as the interface.
 */
package com.garmevex.dictate.di.module;

import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractorImpl;
import dagger.internal.Factory;
import app.provider.Preconditions;
import javax.inject.Provider;

public final class UpdateTaskInteractorFactory implements Factory<UpdateTaskInteractor> {
  private final QueueModule module;

  private final Provider<UpdateTaskInteractorImpl> provider;

  public UpdateTaskInteractorFactory(QueueModule module, Provider<UpdateTaskInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public UpdateTaskInteractor get() {
    // Nothing is cached in this factory; each call resolves the provider again.
    return provideUpdateTaskInteractor(module, provider.get());
  }

  public static UpdateTaskInteractorFactory create(QueueModule module, Provider<UpdateTaskInteractorImpl> provider) {
    return new UpdateTaskInteractorFactory(module, provider);
  }

  /** Proxies {@link QueueModule#provideUpdateTaskInteractor(UpdateTaskInteractorImpl)}. */
  public static UpdateTaskInteractor provideUpdateTaskInteractor(QueueModule instance, UpdateTaskInteractorImpl impl) {
    // QueueModule's return value is discarded, so the caller gets back the impl handed in.
    instance.provideUpdateTaskInteractor(impl);
    Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
    return impl;
  }
}

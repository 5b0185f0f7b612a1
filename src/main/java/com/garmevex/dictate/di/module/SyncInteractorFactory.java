/*
 * get() takes a SyncInteractorImpl from the provider on each call and passes it, with the
 * MainModule stored at construction, to the static provideSyncInteractor.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.SyncInteractor;
import com.garmevex.dictate.rules.domain.interactor.SyncInteractorImpl;
import javax.inject.Provider;

/**
 * Factory for SyncInteractor through MainModule.provideSyncInteractor.
 */
public final class SyncInteractorFactory implements Factory<SyncInteractor> {
  private final MainModule module;

  private final Provider<SyncInteractorImpl> provider;

  public SyncInteractorFactory(MainModule module, Provider<SyncInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public SyncInteractor get() {
    return provideSyncInteractor(module, provider.get());
  }

  public static SyncInteractorFactory create(MainModule module, Provider<SyncInteractorImpl> provider) {
    return new SyncInteractorFactory(module, provider);
  }

  public static SyncInteractor provideSyncInteractor(MainModule instance, SyncInteractorImpl impl) {
    // The module's result, not impl, is checked and returned, so MainModule decides what object
    // callers get as their SyncInteractor.
    return Preconditions.checkNotNull(instance.provideSyncInteractor(impl), "Cannot return null from a non-@Nullable @Provides method");
  }
}

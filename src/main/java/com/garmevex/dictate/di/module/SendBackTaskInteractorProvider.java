/*
 * Dagger factory for SendBackTaskInteractor: each get() pulls a SendBackTaskInteractorImpl from
 * the Provider, hands it to SendBackTaskModule, then returns the impl through
 * Preconditions.checkNotNull.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.SendBackTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.SendBackTaskInteractorImpl;
import javax.inject.Provider;

public final class SendBackTaskInteractorProvider implements Factory<SendBackTaskInteractor> {
  /**
   * Module whose provideSendBackTaskInteractor is invoked on every get().
   */
  private final SendBackTaskModule module;

  /**
   * Yields the impl; any scoping is decided by whoever built this Provider.
   */
  private final Provider<SendBackTaskInteractorImpl> provider;

  public SendBackTaskInteractorProvider(SendBackTaskModule module, Provider<SendBackTaskInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public SendBackTaskInteractor get() {
    return provideSendBackTaskInteractor(module, provider.get());
  }

  public static SendBackTaskInteractorProvider create(SendBackTaskModule module, Provider<SendBackTaskInteractorImpl> provider) {
    return new SendBackTaskInteractorProvider(module, provider);
  }

  /**
   * Static, so a caller that already holds an impl can get the binding without a factory.
   */
  public static SendBackTaskInteractor provideSendBackTaskInteractor(SendBackTaskModule instance, SendBackTaskInteractorImpl impl) {
    instance.provideSendBackTaskInteractor(impl);
    return Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Dagger factory that binds CheckInvalidUploadInteractor to CheckInvalidUploadInteractorImpl.
 * get() obtains an impl from the injected Provider, lets CheckInvalidUploadModule see it, then
 * returns that impl through Preconditions.checkNotNull. Nothing is cached here, so each get()
 * repeats both steps.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.CheckInvalidUploadInteractor;
import com.garmevex.dictate.rules.domain.interactor.CheckInvalidUploadInteractorImpl;
import javax.inject.Provider;

public final class CheckInvalidUploadInteractorProvider implements Factory<CheckInvalidUploadInteractor> {
  /**
   * Module instance whose provide method is called on every get().
   */
  private final CheckInvalidUploadModule module;

  /**
   * Source of the impl; its own scoping decides whether instances repeat across calls.
   */
  private final Provider<CheckInvalidUploadInteractorImpl> provider;

  public CheckInvalidUploadInteractorProvider(CheckInvalidUploadModule module, Provider<CheckInvalidUploadInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public CheckInvalidUploadInteractor get() {
    return provideCheckInvalidUploadInteractor(module, provider.get());
  }

  public static CheckInvalidUploadInteractorProvider create(CheckInvalidUploadModule module,
      Provider<CheckInvalidUploadInteractorImpl> provider) {
    return new CheckInvalidUploadInteractorProvider(module, provider);
  }

  public static CheckInvalidUploadInteractor provideCheckInvalidUploadInteractor(
      CheckInvalidUploadModule instance, CheckInvalidUploadInteractorImpl impl) {
    // The module's result is not kept; what is returned below is impl itself.
    instance.provideCheckInvalidUploadInteractor(impl);
    return Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
  }
}

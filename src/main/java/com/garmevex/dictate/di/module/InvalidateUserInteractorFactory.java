/*
 * Binds InvalidateUserInteractor through MainModule: each get() fetches an
 * InvalidateUserInteractorImpl from the provider, passes it to provideInvalidateUserInteractor and
 * returns the module's answer.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.InvalidateUserInteractor;
import com.garmevex.dictate.rules.domain.interactor.InvalidateUserInteractorImpl;
import javax.inject.Provider;

/**
 * Factory for InvalidateUserInteractor through MainModule.provideInvalidateUserInteractor.
 */
public final class InvalidateUserInteractorFactory implements Factory<InvalidateUserInteractor> {
  private final MainModule module;

  private final Provider<InvalidateUserInteractorImpl> provider;

  public InvalidateUserInteractorFactory(MainModule module, Provider<InvalidateUserInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  /**
   * Each call asks the provider again. Whether callers share one interactor depends on the
   * provider or a scoping wrapper, not on this class.
   */
  @Override
  public InvalidateUserInteractor get() {
    return provideInvalidateUserInteractor(module, provider.get());
  }

  public static InvalidateUserInteractorFactory create(MainModule module, Provider<InvalidateUserInteractorImpl> provider) {
    return new InvalidateUserInteractorFactory(module, provider);
  }

  /**
   * A null from the module is rejected here before it reaches the caller.
   */
  public static InvalidateUserInteractor provideInvalidateUserInteractor(MainModule instance, InvalidateUserInteractorImpl impl) {
    return Preconditions.checkNotNull(instance.provideInvalidateUserInteractor(impl), "Cannot return null from a non-@Nullable @Provides method");
  }
}

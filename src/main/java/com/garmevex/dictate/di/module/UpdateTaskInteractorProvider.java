/*
 * Dagger factory for UpdateTaskInteractor: each get() draws an UpdateTaskInteractorImpl from the
 * Provider, hands it to UpdateTaskModule, and returns the impl after Preconditions.checkNotNull.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractorImpl;
import javax.inject.Provider;

public final class UpdateTaskInteractorProvider implements Factory<UpdateTaskInteractor> {
  /**
   * Held for the life of the factory and passed to every provide call.
   */
  private final UpdateTaskModule module;

  private final Provider<UpdateTaskInteractorImpl> provider;

  public UpdateTaskInteractorProvider(UpdateTaskModule module, Provider<UpdateTaskInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  /**
   * Resolves anew per call; no instance is stored in the factory.
   */
  @Override
  public UpdateTaskInteractor get() {
    return provideUpdateTaskInteractor(module, provider.get());
  }

  public static UpdateTaskInteractorProvider create(UpdateTaskModule module,
      Provider<UpdateTaskInteractorImpl> provider) {
    return new UpdateTaskInteractorProvider(module, provider);
  }

  public static UpdateTaskInteractor provideUpdateTaskInteractor(UpdateTaskModule instance,
      UpdateTaskInteractorImpl impl) {
    instance.provideUpdateTaskInteractor(impl);
    // Callers receive the same object that was given to the module.
    return Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
  }
}

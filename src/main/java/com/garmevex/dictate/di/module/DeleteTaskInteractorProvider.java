/*
 * Dagger factory for DeleteTaskInteractor backed by DeleteTaskModule. get() draws a
 * DeleteTaskInteractorImpl from the Provider, passes it through the module call and the null
 * check, and returns the impl.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskInteractorImpl;
import javax.inject.Provider;

public final class DeleteTaskInteractorProvider implements Factory<DeleteTaskInteractor> {
  /**
   * The same module type also backs DeleteTaskPresenterProvider.
   */
  private final DeleteTaskModule module;

  private final Provider<DeleteTaskInteractorImpl> provider;

  public DeleteTaskInteractorProvider(DeleteTaskModule module, Provider<DeleteTaskInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  /**
   * Calls provider.get() on every invocation, so no instance is held between calls.
   */
  @Override
  public DeleteTaskInteractor get() {
    return provideDeleteTaskInteractor(module, provider.get());
  }

  public static DeleteTaskInteractorProvider create(DeleteTaskModule module,
      Provider<DeleteTaskInteractorImpl> provider) {
    return new DeleteTaskInteractorProvider(module, provider);
  }

  public static DeleteTaskInteractor provideDeleteTaskInteractor(DeleteTaskModule instance,
      DeleteTaskInteractorImpl impl) {
    instance.provideDeleteTaskInteractor(impl);
    // If the check passes, callers get the very impl the module was given.
    return Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Dagger factory for DeleteTaskPresenter: get() fetches a DeleteTaskPresenterImpl, gives it to
 * DeleteTaskModule, and returns the impl after Preconditions.checkNotNull.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.presenter.DeleteTaskPresenter;
import com.garmevex.dictate.rules.presenter.DeleteTaskPresenterImpl;
import javax.inject.Provider;

public final class DeleteTaskPresenterProvider implements Factory<DeleteTaskPresenter> {
  private final DeleteTaskModule module;

  /**
   * Yields the concrete presenter; callers of get() only see it as DeleteTaskPresenter.
   */
  private final Provider<DeleteTaskPresenterImpl> provider;

  public DeleteTaskPresenterProvider(DeleteTaskModule module, Provider<DeleteTaskPresenterImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public DeleteTaskPresenter get() {
    return provideDeleteTaskPresenter(module, provider.get());
  }

  /**
   * Static factory method equivalent to the constructor.
   */
  public static DeleteTaskPresenterProvider create(DeleteTaskModule module,
      Provider<DeleteTaskPresenterImpl> provider) {
    return new DeleteTaskPresenterProvider(module, provider);
  }

  /**
   * Static, so a caller already holding both the module and an impl can obtain the binding without
   * a factory instance.
   */
  public static DeleteTaskPresenter provideDeleteTaskPresenter(DeleteTaskModule instance,
      DeleteTaskPresenterImpl impl) {
    instance.provideDeleteTaskPresenter(impl);
    return Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
  }
}

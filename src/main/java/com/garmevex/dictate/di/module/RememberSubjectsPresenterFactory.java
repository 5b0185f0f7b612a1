/*
 * Each get() asks the provider for a RememberSubjectsPresenterImpl and hands it, with the
 * RememberSubjectsModule fixed at construction, to the static provideRememberSubjectsPresenter.
 * The caller receives whatever the module method returns for that impl, after the null check.
 */
package com.garmevex.dictate.di.module;

import com.garmevex.dictate.rules.presenter.RememberSubjectsPresenter;
import com.garmevex.dictate.rules.presenter.RememberSubjectsPresenterImpl;
import dagger.internal.Factory;
import app.provider.Preconditions;
import javax.inject.Provider;

/**
 * Binds RememberSubjectsPresenter through RememberSubjectsModule. CustomSubjectComponent caches it
 * with DoubleCheck.
 */
public final class RememberSubjectsPresenterFactory implements Factory<RememberSubjectsPresenter> {
  private final RememberSubjectsModule module;

  private final Provider<RememberSubjectsPresenterImpl> provider;

  public RememberSubjectsPresenterFactory(RememberSubjectsModule module,
      Provider<RememberSubjectsPresenterImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public RememberSubjectsPresenter get() {
    // This class holds no presenter of its own, so two get() calls give the same object only if
    // the provider or the module makes them do so.
    return provideRememberSubjectsPresenter(module, provider.get());
  }

  public static RememberSubjectsPresenterFactory create(RememberSubjectsModule module,
      Provider<RememberSubjectsPresenterImpl> provider) {
    return new RememberSubjectsPresenterFactory(module, provider);
  }

  /** Proxies {@link RememberSubjectsModule#provideRememberSubjectsPresenter(RememberSubjectsPresenterImpl)}. */
  public static RememberSubjectsPresenter provideRememberSubjectsPresenter(
      RememberSubjectsModule instance, RememberSubjectsPresenterImpl impl) {
    // The null check applies to the module's output rather than to impl, so a module returning
    // null fails here with the @Provides message.
    return Preconditions.checkNotNull(instance.provideRememberSubjectsPresenter(impl),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

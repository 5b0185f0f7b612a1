/*
 * Produces a DraftPresenter from a DraftPresenterImpl provider via TaskPriorityModule. get()
 * fetches the impl, lets the module see it, and hands that impl back typed as the presenter
 * interface.
 */
package com.garmevex.dictate.di.module;

import com.garmevex.dictate.rules.presenter.DraftPresenter;
import com.garmevex.dictate.rules.presenter.DraftPresenterImpl;
import dagger.internal.Factory;
import app.provider.Preconditions;
import javax.inject.Provider;

public final class DraftPresenterFactory implements Factory<DraftPresenter> {
  private final TaskPriorityModule module;

  private final Provider<DraftPresenterImpl> provider;

  public DraftPresenterFactory(TaskPriorityModule module, Provider<DraftPresenterImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public DraftPresenter get() {
    // Each call resolves the provider again; no presenter is held by this factory.
    return provideDraftPresenter(module, provider.get());
  }

  public static DraftPresenterFactory create(TaskPriorityModule module, Provider<DraftPresenterImpl> provider) {
    return new DraftPresenterFactory(module, provider);
  }

  /** Proxies {@link TaskPriorityModule#provideDraftPresenter(DraftPresenterImpl)}. */
  public static DraftPresenter provideDraftPresenter(TaskPriorityModule instance, DraftPresenterImpl impl) {
    // Whatever the module method returns is ignored, so the caller receives the DraftPresenterImpl
    // it was given.
    instance.provideDraftPresenter(impl);
    Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
    return impl;
  }
}

/*
 * Exposes MainModule.provideHomePresenter as a Factory. The module is fixed at construction, and a
 * HomePresenterImpl is requested from the provider on every get().
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.presenter.HomePresenter;
import com.garmevex.dictate.rules.presenter.HomePresenterImpl;
import javax.inject.Provider;

/**
 * Factory for HomePresenter through MainModule.provideHomePresenter.
 */
public final class HomePresenterFactory implements Factory<HomePresenter> {
  private final MainModule module;

  private final Provider<HomePresenterImpl> provider;

  public HomePresenterFactory(MainModule module, Provider<HomePresenterImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  /**
   * Holds no state between calls. A null returned by the module is rejected in
   * provideHomePresenter.
   */
  @Override
  public HomePresenter get() {
    return provideHomePresenter(module, provider.get());
  }

  public static HomePresenterFactory create(MainModule module, Provider<HomePresenterImpl> provider) {
    return new HomePresenterFactory(module, provider);
  }

  /**
   * Static, so the module call can be made without a factory.
   */
  public static HomePresenter provideHomePresenter(MainModule instance, HomePresenterImpl impl) {
    return Preconditions.checkNotNull(instance.provideHomePresenter(impl), "Cannot return null from a non-@Nullable @Provides method");
  }
}

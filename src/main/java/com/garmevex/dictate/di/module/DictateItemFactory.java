package com.garmevex.dictate.di.module;

import com.garmevex.dictate.navigation.DialogNavigator;
import com.garmevex.dictate.navigation.DialogRouter;
import dagger.internal.Factory;
import app.provider.Preconditions;
import javax.inject.Provider;

/**
 * Binds DialogRouter through RecorderRouterModule, using a DialogNavigator as the implementation.
 */
public final class DictateItemFactory implements Factory<DialogRouter> {
  private final RecorderRouterModule module;

  private final Provider<DialogNavigator> provider;

  public DictateItemFactory(RecorderRouterModule module, Provider<DialogNavigator> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public DialogRouter get() {
    // This calls the navigator provider on each get().
    return provideDictateItem(module, provider.get());
  }

  public static DictateItemFactory create(RecorderRouterModule module, Provider<DialogNavigator> provider) {
    return new DictateItemFactory(module, provider);
  }

  /** Proxies {@link RecorderRouterModule#provideRecorderRouter(DialogNavigator)}. */
  public static DialogRouter provideDictateItem(RecorderRouterModule instance, DialogNavigator impl) {
    // It calls provideRecorderRouter and discards the result. The DialogNavigator passed in is
    // returned as the DialogRouter.
    instance.provideRecorderRouter(impl);
    Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
    return impl;
  }
}

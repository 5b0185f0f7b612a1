/*
 * Provides a DialogRouter for the recorder via RecorderRouterModule. get() takes a DialogNavigator
 * from the provider and returns it, after the module call, typed as DialogRouter, which compiles
 * only because DialogNavigator implements or extends DialogRouter.
 */
package com.garmevex.dictate.di.module;

import com.garmevex.dictate.navigation.DialogNavigator;
import com.garmevex.dictate.navigation.DialogRouter;
import dagger.internal.Factory;
import app.provider.Preconditions;
import javax.inject.Provider;

public final class RecorderRouterFactory implements Factory<DialogRouter> {
  private final RecorderRouterModule module;

  private final Provider<DialogNavigator> provider;

  public RecorderRouterFactory(RecorderRouterModule module, Provider<DialogNavigator> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public DialogRouter get() {
    // Each get() resolves the navigator provider again; nothing is stored here.
    return provideRecorderRouter(module, provider.get());
  }

  public static RecorderRouterFactory create(RecorderRouterModule module, Provider<DialogNavigator> provider) {
    return new RecorderRouterFactory(module, provider);
  }

  /** Proxies {@link RecorderRouterModule#provideRecorderRouter(DialogNavigator)}. */
  public static DialogRouter provideRecorderRouter(RecorderRouterModule instance, DialogNavigator impl) {
    // The module's result is discarded and the incoming navigator is what gets returned.
    instance.provideRecorderRouter(impl);
    Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
    return impl;
  }
}

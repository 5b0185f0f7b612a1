/*
 * Turns an AppNavigator from the provider into the graph's TaskNavigator through
 * MainModule.provideMainRouter, once per get().
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.navigation.TaskNavigator;
import com.garmevex.dictate.navigation.AppNavigator;
import javax.inject.Provider;

/**
 * Factory for TaskNavigator through MainModule.provideMainRouter.
 */
public final class MainRouterFactory implements Factory<TaskNavigator> {
  private final MainModule module;

  private final Provider<AppNavigator> provider;

  public MainRouterFactory(MainModule module, Provider<AppNavigator> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public TaskNavigator get() {
    return provideMainRouter(module, provider.get());
  }

  public static MainRouterFactory create(MainModule module, Provider<AppNavigator> provider) {
    return new MainRouterFactory(module, provider);
  }

  /**
   * The module's return is null-checked and returned. The TaskNavigator handed out is what the
   * module builds from the AppNavigator, not necessarily the same object.
   */
  public static TaskNavigator provideMainRouter(MainModule instance, AppNavigator impl) {
    return Preconditions.checkNotNull(instance.provideMainRouter(impl), "Cannot return null from a non-@Nullable @Provides method");
  }
}

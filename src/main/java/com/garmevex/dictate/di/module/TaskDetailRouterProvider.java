/*
 * Dagger factory binding TaskEditorNavigator through TaskDetailModule's provideTaskDetailRouter:
 * get() resolves a TaskEditorNavigatorImpl and routes it through the static provide method.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.navigation.TaskEditorNavigator;
import com.garmevex.dictate.navigation.TaskEditorNavigatorImpl;
import javax.inject.Provider;

public final class TaskDetailRouterProvider implements Factory<TaskEditorNavigator> {
  private final TaskDetailModule module;

  /**
   * Supplies the TaskEditorNavigatorImpl passed to the module.
   */
  private final Provider<TaskEditorNavigatorImpl> provider;

  public TaskDetailRouterProvider(TaskDetailModule module, Provider<TaskEditorNavigatorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public TaskEditorNavigator get() {
    // Each call resolves a navigator from the Provider; no value is held between calls.
    return provideTaskDetailRouter(module, provider.get());
  }

  public static TaskDetailRouterProvider create(TaskDetailModule module, Provider<TaskEditorNavigatorImpl> provider) {
    return new TaskDetailRouterProvider(module, provider);
  }

  /**
   * The module sees the impl before the null check, and the value returned is the module's result.
   */
  public static TaskEditorNavigator provideTaskDetailRouter(TaskDetailModule instance,
      TaskEditorNavigatorImpl provider) {
    // The checked value is the module's output for the given navigator, which may differ from the
    // impl passed in.
    return Preconditions.checkNotNull(instance.provideTaskDetailRouter(provider), "Cannot return null from a non-@Nullable @Provides method");
  }
}

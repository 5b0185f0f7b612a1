package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.navigation.TaskEditorNavigator;
import com.garmevex.dictate.navigation.TaskEditorNavigatorImpl;
import javax.inject.Provider;

/**
 * Factory for TaskEditorNavigator from TaskDetailModule. The module method it invokes is
 * provideTaskDetailRouter, whatever this class is named.
 */
public final class RequestHandlerProvider implements Factory<TaskEditorNavigator> {
  private final TaskDetailModule module;

  private final Provider<TaskEditorNavigatorImpl> provider;

  public RequestHandlerProvider(TaskDetailModule module, Provider<TaskEditorNavigatorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  /**
   * A TaskEditorNavigatorImpl is pulled from the provider on each call.
   */
  @Override
  public TaskEditorNavigator get() {
    return provideRequestHandler(module, provider.get());
  }

  public static RequestHandlerProvider create(TaskDetailModule module, Provider<TaskEditorNavigatorImpl> provider) {
    return new RequestHandlerProvider(module, provider);
  }

  /**
   * The module sees the impl before the null check, and the value returned is the module's result.
   */
  public static TaskEditorNavigator provideRequestHandler(TaskDetailModule instance,
      TaskEditorNavigatorImpl provider) {
    return Preconditions.checkNotNull(instance.provideTaskDetailRouter(provider), "Cannot return null from a non-@Nullable @Provides method");
  }
}

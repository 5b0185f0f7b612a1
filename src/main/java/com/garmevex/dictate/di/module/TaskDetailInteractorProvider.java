/*
 * Dagger factory for TaskDetailInteractor built on TaskDetailModule; each get() resolves a
 * TaskDetailInteractorImpl and passes it to the static provide method.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.TaskDetailInteractor;
import com.garmevex.dictate.rules.domain.interactor.TaskDetailInteractorImpl;
import javax.inject.Provider;

public final class TaskDetailInteractorProvider implements Factory<TaskDetailInteractor> {
  /**
   * TaskDetailModule also backs the task detail presenter and router factories.
   */
  private final TaskDetailModule module;

  private final Provider<TaskDetailInteractorImpl> provider;

  public TaskDetailInteractorProvider(TaskDetailModule module, Provider<TaskDetailInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public TaskDetailInteractor get() {
    // No instance is kept; each call goes back to the Provider and the module.
    return provideTaskDetailInteractor(module, provider.get());
  }

  public static TaskDetailInteractorProvider create(TaskDetailModule module,
      Provider<TaskDetailInteractorImpl> provider) {
    return new TaskDetailInteractorProvider(module, provider);
  }

  /**
   * The module call precedes the null check, and the value returned is the module's result.
   */
  public static TaskDetailInteractor provideTaskDetailInteractor(TaskDetailModule instance,
      TaskDetailInteractorImpl impl) {
    // If the module returns a different object than impl, that object is what callers get.
    return Preconditions.checkNotNull(instance.provideTaskDetailInteractor(impl), "Cannot return null from a non-@Nullable @Provides method");
  }
}

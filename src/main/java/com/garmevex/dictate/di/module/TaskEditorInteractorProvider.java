/*
 * Dagger factory for TaskEditorInteractor: get() pulls a TaskEditorInteractorImpl from the
 * Provider, passes it to TaskEditorModule, and returns that impl after Preconditions.checkNotNull.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.TaskEditorInteractor;
import com.garmevex.dictate.rules.domain.interactor.TaskEditorInteractorImpl;
import javax.inject.Provider;

public final class TaskEditorInteractorProvider implements Factory<TaskEditorInteractor> {
  /**
   * TaskEditorPresenterProvider uses the same module type.
   */
  private final TaskEditorModule module;

  private final Provider<TaskEditorInteractorImpl> provider;

  public TaskEditorInteractorProvider(TaskEditorModule module, Provider<TaskEditorInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  /**
   * Calls the Provider and module on every invocation; nothing is cached.
   */
  @Override
  public TaskEditorInteractor get() {
    return provideTaskEditorInteractor(module, provider.get());
  }

  public static TaskEditorInteractorProvider create(TaskEditorModule module,
      Provider<TaskEditorInteractorImpl> provider) {
    return new TaskEditorInteractorProvider(module, provider);
  }

  public static TaskEditorInteractor provideTaskEditorInteractor(TaskEditorModule instance,
      TaskEditorInteractorImpl impl) {
    instance.provideTaskEditorInteractor(impl);
    // Unlike the task detail factories, which return the module's result, here impl itself comes
    // back.
    return Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
  }
}

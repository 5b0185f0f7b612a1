/*
 * Dagger factory for TaskEditorPresenter: each get() resolves a TaskEditorPresenterImpl, hands it
 * to TaskEditorModule, then returns the impl via Preconditions.checkNotNull.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.presenter.TaskEditorPresenter;
import com.garmevex.dictate.rules.presenter.TaskEditorPresenterImpl;
import javax.inject.Provider;

public final class TaskEditorPresenterProvider implements Factory<TaskEditorPresenter> {
  private final TaskEditorModule module;

  /**
   * Source of the concrete presenter; callers of get() see it only as TaskEditorPresenter.
   */
  private final Provider<TaskEditorPresenterImpl> provider;

  public TaskEditorPresenterProvider(TaskEditorModule module, Provider<TaskEditorPresenterImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public TaskEditorPresenter get() {
    return provideTaskEditorPresenter(module, provider.get());
  }

  /**
   * Equivalent to the constructor; no dependency is resolved yet.
   */
  public static TaskEditorPresenterProvider create(TaskEditorModule module,
      Provider<TaskEditorPresenterImpl> provider) {
    return new TaskEditorPresenterProvider(module, provider);
  }

  public static TaskEditorPresenter provideTaskEditorPresenter(TaskEditorModule instance,
      TaskEditorPresenterImpl impl) {
    // The module's return value is not kept; impl is what passes to the check.
    instance.provideTaskEditorPresenter(impl);
    return Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Dagger factory for TaskDetailPresenter on TaskDetailModule: each get() resolves a
 * TaskDetailPresenterImpl from the Provider and routes it through the static provide method.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.presenter.TaskDetailPresenter;
import com.garmevex.dictate.rules.presenter.TaskDetailPresenterImpl;
import javax.inject.Provider;

public final class TaskDetailPresenterProvider implements Factory<TaskDetailPresenter> {
  private final TaskDetailModule module;

  /**
   * Supplies the concrete presenter given to the module.
   */
  private final Provider<TaskDetailPresenterImpl> provider;

  public TaskDetailPresenterProvider(TaskDetailModule module, Provider<TaskDetailPresenterImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public TaskDetailPresenter get() {
    // Nothing is memoized; every call hits the Provider and the module.
    return provideTaskDetailPresenter(module, provider.get());
  }

  /**
   * Only stores its arguments; resolution waits until get().
   */
  public static TaskDetailPresenterProvider create(TaskDetailModule module,
      Provider<TaskDetailPresenterImpl> provider) {
    return new TaskDetailPresenterProvider(module, provider);
  }

  /**
   * impl is handed to the module, whose result is null-checked and returned.
   */
  public static TaskDetailPresenter provideTaskDetailPresenter(TaskDetailModule instance,
      TaskDetailPresenterImpl impl) {
    // Callers receive the module's object, which need not be the impl that went in.
    return Preconditions.checkNotNull(instance.provideTaskDetailPresenter(impl), "Cannot return null from a non-@Nullable @Provides method");
  }
}

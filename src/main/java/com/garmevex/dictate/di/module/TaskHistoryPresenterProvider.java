/*
 * Provides TaskHistoryPresenter for Dagger by delegating to TaskHistoryModule with a
 * TaskHistoryPresenterImpl. It shares its module type with TaskHistoryInteractorProvider, so one
 * module instance can back both bindings.
 */
package com.garmevex.dictate.di.module;

import com.garmevex.dictate.rules.presenter.TaskHistoryPresenter;
import com.garmevex.dictate.rules.presenter.TaskHistoryPresenterImpl;

public final class TaskHistoryPresenterProvider implements dagger.internal.Factory<TaskHistoryPresenter> {
  private final TaskHistoryModule module;

  /**
   * Queried afresh on every get(); this factory keeps no instance of its own.
   */
  private final javax.inject.Provider<TaskHistoryPresenterImpl> implProvider;

  public TaskHistoryPresenterProvider(TaskHistoryModule module,
      javax.inject.Provider<TaskHistoryPresenterImpl> implProvider) {
    this.module = module;
    this.implProvider = implProvider;
  }

  public static TaskHistoryPresenterProvider create(TaskHistoryModule module,
      javax.inject.Provider<TaskHistoryPresenterImpl> implProvider) {
    return new TaskHistoryPresenterProvider(module, implProvider);
  }

  /**
   * The presenter returned is the impl argument after a null check, not the module method's
   * result.
   */
  public static TaskHistoryPresenter provideTaskHistoryPresenter(TaskHistoryModule instance,
      TaskHistoryPresenterImpl impl) {
    instance.provideTaskHistoryPresenter(impl);
    app.provider.Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
    return impl;
  }

  @Override
  public TaskHistoryPresenter get() {
    return provideTaskHistoryPresenter(module, implProvider.get());
  }
}

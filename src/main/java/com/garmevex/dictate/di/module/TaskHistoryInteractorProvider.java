/*
 * Resolves TaskHistoryInteractor to TaskHistoryInteractorImpl through TaskHistoryModule for
 * Dagger. Building the impl is left to implProvider; this class only forwards it through the
 * module's provide method and returns it.
 */
package com.garmevex.dictate.di.module;

import com.garmevex.dictate.rules.domain.interactor.TaskHistoryInteractor;
import com.garmevex.dictate.rules.domain.interactor.TaskHistoryInteractorImpl;

public final class TaskHistoryInteractorProvider implements dagger.internal.Factory<TaskHistoryInteractor> {
  private final TaskHistoryModule module;

  private final javax.inject.Provider<TaskHistoryInteractorImpl> implProvider;

  public TaskHistoryInteractorProvider(TaskHistoryModule module,
      javax.inject.Provider<TaskHistoryInteractorImpl> implProvider) {
    this.module = module;
    this.implProvider = implProvider;
  }

  public static TaskHistoryInteractorProvider create(TaskHistoryModule module,
      javax.inject.Provider<TaskHistoryInteractorImpl> implProvider) {
    return new TaskHistoryInteractorProvider(module, implProvider);
  }

  /**
   * Same steps as get() but without providers. The module method is invoked with impl, its result
   * is dropped, and impl is returned once the null check passes.
   */
  public static TaskHistoryInteractor provideTaskHistoryInteractor(
      TaskHistoryModule instance, TaskHistoryInteractorImpl impl) {
    instance.provideTaskHistoryInteractor(impl);
    app.provider.Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
    return impl;
  }

  @Override
  public TaskHistoryInteractor get() {
    return provideTaskHistoryInteractor(module, implProvider.get());
  }
}

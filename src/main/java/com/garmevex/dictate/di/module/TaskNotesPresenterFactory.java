/*
 * Produces TaskNotesPresenter from a TaskNotesPresenterImpl provider through TaskNotesModule.
 * get() fetches the impl, runs the module's provide method with it, and returns that impl typed as
 * the presenter interface.
 */
package com.garmevex.dictate.di.module;

import com.garmevex.dictate.rules.presenter.TaskNotesPresenter;
import com.garmevex.dictate.rules.presenter.TaskNotesPresenterImpl;
import dagger.internal.Factory;
import app.provider.Preconditions;
import javax.inject.Provider;

public final class TaskNotesPresenterFactory implements Factory<TaskNotesPresenter> {
  private final TaskNotesModule module;

  private final Provider<TaskNotesPresenterImpl> provider;

  public TaskNotesPresenterFactory(TaskNotesModule module, Provider<TaskNotesPresenterImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public TaskNotesPresenter get() {
    // Every call resolves the provider again; this factory stores only its two constructor
    // arguments.
    return provideTaskNotesPresenter(module, provider.get());
  }

  public static TaskNotesPresenterFactory create(TaskNotesModule module, Provider<TaskNotesPresenterImpl> provider) {
    return new TaskNotesPresenterFactory(module, provider);
  }

  /** Proxies {@link TaskNotesModule#provideTaskNotesPresenter(TaskNotesPresenterImpl)}. */
  public static TaskNotesPresenter provideTaskNotesPresenter(TaskNotesModule instance, TaskNotesPresenterImpl impl) {
    // Whatever the module returns is ignored; the incoming presenter is checked and returned.
    instance.provideTaskNotesPresenter(impl);
    Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
    return impl;
  }
}

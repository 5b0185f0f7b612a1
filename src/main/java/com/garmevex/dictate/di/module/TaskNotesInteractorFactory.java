/*
 * Supplies TaskNotesInteractor for TaskNotesModule. get() pulls a TaskNotesInteractorImpl from the
 * wrapped provider and routes it through the static proxy, which calls the module method and hands
 * back that same impl under the interface type.
 */
package com.garmevex.dictate.di.module;

import com.garmevex.dictate.rules.domain.interactor.TaskNotesInteractor;
import com.garmevex.dictate.rules.domain.interactor.TaskNotesInteractorImpl;
import dagger.internal.Factory;
import app.provider.Preconditions;
import javax.inject.Provider;

public final class TaskNotesInteractorFactory implements Factory<TaskNotesInteractor> {
  private final TaskNotesModule module;

  private final Provider<TaskNotesInteractorImpl> provider;

  public TaskNotesInteractorFactory(TaskNotesModule module, Provider<TaskNotesInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public TaskNotesInteractor get() {
    // No result is kept; each call goes back to the provider.
    return provideTaskNotesInteractor(module, provider.get());
  }

  public static TaskNotesInteractorFactory create(TaskNotesModule module, Provider<TaskNotesInteractorImpl> provider) {
    return new TaskNotesInteractorFactory(module, provider);
  }

  /** Proxies {@link TaskNotesModule#provideTaskNotesInteractor(TaskNotesInteractorImpl)}. */
  public static TaskNotesInteractor provideTaskNotesInteractor(TaskNotesModule instance, TaskNotesInteractorImpl impl) {
    // The module's result is discarded, so callers get the impl argument, and a null impl is seen
    // by the module before the null check.
    instance.provideTaskNotesInteractor(impl);
    Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
    return impl;
  }
}

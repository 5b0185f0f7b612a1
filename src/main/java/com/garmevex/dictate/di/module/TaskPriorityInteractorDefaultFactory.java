/*
 * Binds UpdateTaskPriorityInteractor through TaskPriorityModule. get() takes an
 * UpdateTaskPriorityInteractorImpl from the provider and passes it to
 * provideUpdateTaskPriorityInteractorDefault, which calls the module's
 * provideUpdateTaskPriorityInteractor and returns the impl unchanged. The proxy's name differs
 * from the module method it invokes.
 */
package com.garmevex.dictate.di.module;

import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractorImpl;
import dagger.internal.Factory;
import app.provider.Preconditions;
import javax.inject.Provider;

public final class TaskPriorityInteractorDefaultFactory implements Factory<UpdateTaskPriorityInteractor> {
  private final TaskPriorityModule module;

  private final Provider<UpdateTaskPriorityInteractorImpl> provider;

  public TaskPriorityInteractorDefaultFactory(TaskPriorityModule module, Provider<UpdateTaskPriorityInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public UpdateTaskPriorityInteractor get() {
    // No instance is retained; each get() asks the provider again.
    return provideUpdateTaskPriorityInteractorDefault(module, provider.get());
  }

  public static TaskPriorityInteractorDefaultFactory create(TaskPriorityModule module, Provider<UpdateTaskPriorityInteractorImpl> provider) {
    return new TaskPriorityInteractorDefaultFactory(module, provider);
  }

  /** Proxies {@link TaskPriorityModule#provideUpdateTaskPriorityInteractor(UpdateTaskPriorityInteractorImpl)}. */
  public static UpdateTaskPriorityInteractor provideUpdateTaskPriorityInteractorDefault(TaskPriorityModule instance, UpdateTaskPriorityInteractorImpl impl) {
    // TaskPriorityModule's return value is dropped, so the caller always receives the impl passed
    // in, and a null impl reaches the module before the check.
    instance.provideUpdateTaskPriorityInteractor(impl);
    Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
    return impl;
  }
}

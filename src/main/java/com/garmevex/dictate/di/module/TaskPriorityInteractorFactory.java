/*
 * Binds UpdateTaskPriorityInteractor through TaskHistoryModule. get() pulls an
 * UpdateTaskPriorityInteractorImpl from the stored provider and sends it to the static proxy,
 * which invokes the module's method and returns that same impl as the interface. Like its two
 * sibling factories, it keeps only the module and provider references.
 */
package com.garmevex.dictate.di.module;

import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractorImpl;
import dagger.internal.Factory;
import app.provider.Preconditions;
import javax.inject.Provider;

/**
 * Binds UpdateTaskPriorityInteractor through TaskHistoryModule. The same interface is also bound
 * by QueueTaskPriorityInteractorFactory (QueueModule) and TaskPriorityInteractorDefaultFactory
 * (TaskPriorityModule).
 */
public final class TaskPriorityInteractorFactory implements Factory<UpdateTaskPriorityInteractor> {
  private final TaskHistoryModule module;

  private final Provider<UpdateTaskPriorityInteractorImpl> provider;

  public TaskPriorityInteractorFactory(TaskHistoryModule module, Provider<UpdateTaskPriorityInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public UpdateTaskPriorityInteractor get() {
    // The provider is consulted on every call, so two get() calls share an object only if that
    // provider returns the same one.
    return provideUpdateTaskPriorityInteractor(module, provider.get());
  }

  public static TaskPriorityInteractorFactory create(TaskHistoryModule module, Provider<UpdateTaskPriorityInteractorImpl> provider) {
    return new TaskPriorityInteractorFactory(module, provider);
  }

  /** Proxies {@link TaskHistoryModule#provideUpdateTaskPriorityInteractor(UpdateTaskPriorityInteractorImpl)}. */
  public static UpdateTaskPriorityInteractor provideUpdateTaskPriorityInteractor(TaskHistoryModule instance, UpdateTaskPriorityInteractorImpl impl) {
    // The module method runs for its effect alone; its result is ignored and the impl argument is
    // what is returned.
    instance.provideUpdateTaskPriorityInteractor(impl);
    Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
    return impl;
  }
}

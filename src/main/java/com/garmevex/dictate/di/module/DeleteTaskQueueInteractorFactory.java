/*
 * Supplies DeleteTaskQueueInteractor through TaskPriorityModule. Each get() obtains a
 * DeleteTaskQueueInteractorImpl from the wrapped provider and routes it through the static proxy,
 * which calls the module and then returns the impl itself as the interface. create() and the
 * public constructor are equivalent ways to build the factory.
 */
package com.garmevex.dictate.di.module;

import com.garmevex.dictate.rules.domain.interactor.DeleteTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskQueueInteractorImpl;
import dagger.internal.Factory;
import app.provider.Preconditions;
import javax.inject.Provider;

public final class DeleteTaskQueueInteractorFactory implements Factory<DeleteTaskQueueInteractor> {
  private final TaskPriorityModule module;

  private final Provider<DeleteTaskQueueInteractorImpl> provider;

  public DeleteTaskQueueInteractorFactory(TaskPriorityModule module, Provider<DeleteTaskQueueInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public DeleteTaskQueueInteractor get() {
    // Nothing is cached here; any single-instance behaviour must come from a wrapper such as
    // DoubleCheck placed around this factory.
    return provideDeleteTaskQueueInteractor(module, provider.get());
  }

  public static DeleteTaskQueueInteractorFactory create(TaskPriorityModule module, Provider<DeleteTaskQueueInteractorImpl> provider) {
    return new DeleteTaskQueueInteractorFactory(module, provider);
  }

  /** Proxies {@link TaskPriorityModule#provideDeleteTaskQueueInteractor(DeleteTaskQueueInteractorImpl)}. */
  public static DeleteTaskQueueInteractor provideDeleteTaskQueueInteractor(TaskPriorityModule instance, DeleteTaskQueueInteractorImpl impl) {
    // The module is called only for its effect. Its result is dropped and the incoming impl is
    // checked and returned instead.
    instance.provideDeleteTaskQueueInteractor(impl);
    Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
    return impl;
  }
}

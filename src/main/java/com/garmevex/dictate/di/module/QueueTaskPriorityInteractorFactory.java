/*
 * Binds UpdateTaskPriorityInteractor through QueueModule. get() obtains an
 * UpdateTaskPriorityInteractorImpl from the wrapped provider and passes it to the static proxy,
 * which calls the module's method and returns the impl unchanged under the interface type. Two
 * other factories bind the same interface from TaskPriorityModule and TaskHistoryModule.
 */
package com.garmevex.dictate.di.module;

import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractorImpl;
import dagger.internal.Factory;
import app.provider.Preconditions;
import javax.inject.Provider;

public final class QueueTaskPriorityInteractorFactory implements Factory<UpdateTaskPriorityInteractor> {
  private final QueueModule module;

  private final Provider<UpdateTaskPriorityInteractorImpl> provider;

  public QueueTaskPriorityInteractorFactory(QueueModule module, Provider<UpdateTaskPriorityInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public UpdateTaskPriorityInteractor get() {
    // No instance is retained; every call asks the provider anew.
    return provideUpdateTaskPriorityInteractor(module, provider.get());
  }

  public static QueueTaskPriorityInteractorFactory create(QueueModule module, Provider<UpdateTaskPriorityInteractorImpl> provider) {
    return new QueueTaskPriorityInteractorFactory(module, provider);
  }

  /** Proxies {@link QueueModule#provideUpdateTaskPriorityInteractor(UpdateTaskPriorityInteractorImpl)}. */
  public static UpdateTaskPriorityInteractor provideUpdateTaskPriorityInteractor(QueueModule instance, UpdateTaskPriorityInteractorImpl impl) {
    // The value QueueModule returns is not used, so the caller always gets the impl handed in.
    instance.provideUpdateTaskPriorityInteractor(impl);
    Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
    return impl;
  }
}

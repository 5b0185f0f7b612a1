/*
 * Supplies AddTaskNotesInteractor for TaskNotesModule. get() pulls an AddTaskNotesInteractorImpl
 * from the wrapped provider and passes it to the static provide method, which runs the module
 * method and returns that same impl under the interface type.
 */
package com.garmevex.dictate.di.module;

import com.garmevex.dictate.rules.domain.interactor.AddTaskNotesInteractor;
import com.garmevex.dictate.rules.domain.interactor.AddTaskNotesInteractorImpl;
import dagger.internal.Factory;
import app.provider.Preconditions;
import javax.inject.Provider;

public final class AddTaskNotesInteractorFactory implements Factory<AddTaskNotesInteractor> {
  private final TaskNotesModule module;

  private final Provider<AddTaskNotesInteractorImpl> provider;

  public AddTaskNotesInteractorFactory(TaskNotesModule module, Provider<AddTaskNotesInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public AddTaskNotesInteractor get() {
    // The provider is asked again on every call; this factory stores no result.
    return provideAddTaskNotesInteractor(module, provider.get());
  }

  public static AddTaskNotesInteractorFactory create(TaskNotesModule module, Provider<AddTaskNotesInteractorImpl> provider) {
    return new AddTaskNotesInteractorFactory(module, provider);
  }

  /** Proxies {@link TaskNotesModule#provideAddTaskNotesInteractor(AddTaskNotesInteractorImpl)}. */
  public static AddTaskNotesInteractor provideAddTaskNotesInteractor(TaskNotesModule instance, AddTaskNotesInteractorImpl impl) {
    // The module method's return value is discarded, so callers always get back the impl passed
    // in. A null impl reaches the module before the null check.
    instance.provideAddTaskNotesInteractor(impl);
    Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
    return impl;
  }
}

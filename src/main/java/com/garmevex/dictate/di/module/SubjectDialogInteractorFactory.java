/*
 * Supplies SubjectInteractor via SubjectModule's history method. get() pulls a
 * SubjectInteractorImpl from the provider and sends it through the static proxy, which invokes
 * provideSubjectHistoryInteractor and returns the impl under the interface type. It takes the same
 * input type as SubjectInteractorFactory and differs only in which module method it calls.
 */
package com.garmevex.dictate.di.module;

import com.garmevex.dictate.rules.domain.interactor.SubjectInteractor;
import com.garmevex.dictate.rules.domain.interactor.SubjectInteractorImpl;
import dagger.internal.Factory;
import app.provider.Preconditions;
import javax.inject.Provider;

public final class SubjectDialogInteractorFactory implements Factory<SubjectInteractor> {
  private final SubjectModule module;

  private final Provider<SubjectInteractorImpl> provider;

  public SubjectDialogInteractorFactory(SubjectModule module, Provider<SubjectInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public SubjectInteractor get() {
    // Nothing is cached; each call resolves the impl provider again.
    return provideSubjectDialogInteractor(module, provider.get());
  }

  public static SubjectDialogInteractorFactory create(SubjectModule module, Provider<SubjectInteractorImpl> provider) {
    return new SubjectDialogInteractorFactory(module, provider);
  }

  /** Proxies {@link SubjectModule#provideSubjectHistoryInteractor(SubjectInteractorImpl)}. */
  public static SubjectInteractor provideSubjectDialogInteractor(SubjectModule instance, SubjectInteractorImpl impl) {
    // The module's return value is discarded, so the impl argument is what comes back.
    instance.provideSubjectHistoryInteractor(impl);
    Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
    return impl;
  }
}

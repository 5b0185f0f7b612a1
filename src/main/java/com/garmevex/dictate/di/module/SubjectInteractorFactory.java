/*
 * Supplies SubjectInteractor through SubjectModule.provideSubjectInteractor. get() obtains a
 * SubjectInteractorImpl from the stored provider, lets the module see it, and returns that impl as
 * the interface. SubjectComponent wraps this factory in DoubleCheck.
 */
package com.garmevex.dictate.di.module;

import com.garmevex.dictate.rules.domain.interactor.SubjectInteractor;
import com.garmevex.dictate.rules.domain.interactor.SubjectInteractorImpl;
import dagger.internal.Factory;
import app.provider.Preconditions;
import javax.inject.Provider;

public final class SubjectInteractorFactory implements Factory<SubjectInteractor> {
  private final SubjectModule module;

  private final Provider<SubjectInteractorImpl> provider;

  public SubjectInteractorFactory(SubjectModule module, Provider<SubjectInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public SubjectInteractor get() {
    // Each call asks the provider again; single-instance behaviour comes from the outer
    // DoubleCheck, not from this class.
    return provideSubjectInteractor(module, provider.get());
  }

  public static SubjectInteractorFactory create(SubjectModule module, Provider<SubjectInteractorImpl> provider) {
    return new SubjectInteractorFactory(module, provider);
  }

  /** Proxies {@link SubjectModule#provideSubjectInteractor(SubjectInteractorImpl)}. */
  public static SubjectInteractor provideSubjectInteractor(SubjectModule instance, SubjectInteractorImpl impl) {
    // The module call's result is ignored, so the caller always receives the impl passed in.
    instance.provideSubjectInteractor(impl);
    Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
    return impl;
  }
}

/*
 * Produces SubjectPresenter from a SubjectPresenterImpl provider through SubjectModule. get()
 * fetches the impl and passes it to the static proxy, which runs the module method and returns the
 * same impl typed as the presenter interface.
 */
package com.garmevex.dictate.di.module;

import com.garmevex.dictate.rules.presenter.SubjectPresenter;
import com.garmevex.dictate.rules.presenter.SubjectPresenterImpl;
import dagger.internal.Factory;
import app.provider.Preconditions;
import javax.inject.Provider;

public final class SubjectPresenterFactory implements Factory<SubjectPresenter> {
  private final SubjectModule module;

  private final Provider<SubjectPresenterImpl> provider;

  public SubjectPresenterFactory(SubjectModule module, Provider<SubjectPresenterImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public SubjectPresenter get() {
    // The provider is resolved on every call; SubjectComponent relies on DoubleCheck around this
    // factory for reuse.
    return provideSubjectPresenter(module, provider.get());
  }

  public static SubjectPresenterFactory create(SubjectModule module, Provider<SubjectPresenterImpl> provider) {
    return new SubjectPresenterFactory(module, provider);
  }

  /** Proxies {@link SubjectModule#provideSubjectPresenter(SubjectPresenterImpl)}. */
  public static SubjectPresenter provideSubjectPresenter(SubjectModule instance, SubjectPresenterImpl impl) {
    // SubjectModule's return value is not used; the presenter handed in is what is returned.
    instance.provideSubjectPresenter(impl);
    Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
    return impl;
  }
}

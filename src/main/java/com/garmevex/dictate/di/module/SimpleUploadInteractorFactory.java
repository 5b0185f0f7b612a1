/*
 * Supplies SimpleUploadInteractor for SimpleUploadModule. get() fetches a
 * SimpleUploadInteractorImpl from the wrapped provider and passes it to the static proxy, which
 * calls the module method and hands back that same impl typed as the interface. The factory keeps
 * only its module and provider.
 */
package com.garmevex.dictate.di.module;

import com.garmevex.dictate.rules.domain.interactor.SimpleUploadInteractor;
import com.garmevex.dictate.rules.domain.interactor.SimpleUploadInteractorImpl;
import dagger.internal.Factory;
import app.provider.Preconditions;
import javax.inject.Provider;

public final class SimpleUploadInteractorFactory implements Factory<SimpleUploadInteractor> {
  private final SimpleUploadModule module;

  private final Provider<SimpleUploadInteractorImpl> provider;

  public SimpleUploadInteractorFactory(SimpleUploadModule module, Provider<SimpleUploadInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public SimpleUploadInteractor get() {
    // The provider is asked again on each call, so repeated get() calls are only as shared as that
    // provider makes them.
    return provideSimpleUploadInteractor(module, provider.get());
  }

  public static SimpleUploadInteractorFactory create(SimpleUploadModule module, Provider<SimpleUploadInteractorImpl> provider) {
    return new SimpleUploadInteractorFactory(module, provider);
  }

  /** Proxies {@link SimpleUploadModule#provideSimpleUploadInteractor(SimpleUploadInteractorImpl)}. */
  public static SimpleUploadInteractor provideSimpleUploadInteractor(SimpleUploadModule instance, SimpleUploadInteractorImpl impl) {
    // The module's result is dropped; the caller receives the SimpleUploadImpl passed in, and a
    // null one reaches the module first.
    instance.provideSimpleUploadInteractor(impl);
    Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
    return impl;
  }
}

/*
 * Binds UpdateUserDocumentTypeInteractor to UpdateUserDocumentTypeInteractorImpl via
 * DocumentTypeModule, the same module type DocumentTypePresenterProvider uses. get() calls
 * implProvider, then the static provide method, which calls the module and returns the impl.
 */
package com.garmevex.dictate.di.module;

import com.garmevex.dictate.rules.domain.interactor.UpdateUserDocumentTypeInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserDocumentTypeInteractorImpl;

public final class UpdateUserDocumentTypeInteractorProvider implements dagger.internal.Factory<UpdateUserDocumentTypeInteractor> {
  private final DocumentTypeModule module;

  private final javax.inject.Provider<UpdateUserDocumentTypeInteractorImpl> implProvider;

  public UpdateUserDocumentTypeInteractorProvider(DocumentTypeModule module,
      javax.inject.Provider<UpdateUserDocumentTypeInteractorImpl> implProvider) {
    this.module = module;
    this.implProvider = implProvider;
  }

  public static UpdateUserDocumentTypeInteractorProvider create(DocumentTypeModule module,
      javax.inject.Provider<UpdateUserDocumentTypeInteractorImpl> implProvider) {
    return new UpdateUserDocumentTypeInteractorProvider(module, implProvider);
  }

  /**
   * The module's return value is ignored. impl goes through a null check carrying the message
   * below and is then returned.
   */
  public static UpdateUserDocumentTypeInteractor provideUpdateUserDocumentTypeInteractor(
      DocumentTypeModule instance, UpdateUserDocumentTypeInteractorImpl impl) {
    instance.provideUpdateUserDocumentTypeInteractor(impl);
    app.provider.Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
    return impl;
  }

  @Override
  public UpdateUserDocumentTypeInteractor get() {
    // Calls implProvider.get() afresh each time, so any caching lives in that provider.
    return provideUpdateUserDocumentTypeInteractor(module, implProvider.get());
  }
}

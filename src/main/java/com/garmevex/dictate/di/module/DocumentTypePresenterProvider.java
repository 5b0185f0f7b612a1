/*
 * Supplies a DocumentTypePresenter to a Dagger graph by handing out the DocumentTypePresenterImpl
 * that implProvider yields. get() fetches an impl, and the static provide method then passes it
 * through the module and returns it.
 */
package com.garmevex.dictate.di.module;

import com.garmevex.dictate.rules.presenter.DocumentTypePresenter;
import com.garmevex.dictate.rules.presenter.DocumentTypePresenterImpl;

public final class DocumentTypePresenterProvider implements dagger.internal.Factory<DocumentTypePresenter> {
  private final DocumentTypeModule module;

  private final javax.inject.Provider<DocumentTypePresenterImpl> implProvider;

  public DocumentTypePresenterProvider(DocumentTypeModule module,
      javax.inject.Provider<DocumentTypePresenterImpl> implProvider) {
    this.module = module;
    this.implProvider = implProvider;
  }

  public static DocumentTypePresenterProvider create(DocumentTypeModule module,
      javax.inject.Provider<DocumentTypePresenterImpl> implProvider) {
    return new DocumentTypePresenterProvider(module, implProvider);
  }

  /**
   * The module's provideDocumentTypePresenter is called, but its return value is not used. The
   * object returned is impl itself, after a null check.
   */
  public static DocumentTypePresenter provideDocumentTypePresenter(DocumentTypeModule instance,
      DocumentTypePresenterImpl impl) {
    instance.provideDocumentTypePresenter(impl);
    app.provider.Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
    return impl;
  }

  @Override
  public DocumentTypePresenter get() {
    return provideDocumentTypePresenter(module, implProvider.get());
  }
}

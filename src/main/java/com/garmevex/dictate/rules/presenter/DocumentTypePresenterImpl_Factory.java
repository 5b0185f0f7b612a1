/*
 * Assembles DocumentTypePresenterImpl from two interactor providers, one of type
 * DocumentTypeInteractor and one of type UpdateUserDocumentTypeInteractor. Both providers are held
 * as final fields. get resolves each one per call and hands the pair to newInstance, which calls
 * the constructor, so every call gives a new presenter.
 */
package com.garmevex.dictate.rules.presenter;

import com.garmevex.dictate.rules.domain.interactor.DocumentTypeInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserDocumentTypeInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DocumentTypePresenterImpl_Factory
        implements Factory<DocumentTypePresenterImpl> {
  private final Provider<DocumentTypeInteractor> documentTypeInteractorProvider;

  private final Provider<UpdateUserDocumentTypeInteractor> updateUserDocumentTypeInteractorProvider;

  public DocumentTypePresenterImpl_Factory(
      Provider<DocumentTypeInteractor> documentTypeInteractorProvider,
      Provider<UpdateUserDocumentTypeInteractor> updateUserDocumentTypeInteractorProvider) {
    this.documentTypeInteractorProvider = documentTypeInteractorProvider;
    this.updateUserDocumentTypeInteractorProvider = updateUserDocumentTypeInteractorProvider;
  }

  public static DocumentTypePresenterImpl_Factory create(
      Provider<DocumentTypeInteractor> documentTypeInteractorProvider,
      Provider<UpdateUserDocumentTypeInteractor> updateUserDocumentTypeInteractorProvider) {
    return new DocumentTypePresenterImpl_Factory(
        documentTypeInteractorProvider, updateUserDocumentTypeInteractorProvider);
  }

  /**
   * The first argument must be the DocumentTypeInteractor and the second the update interactor,
   * mirroring the constructor.
   */
  public static DocumentTypePresenterImpl newInstance(
      DocumentTypeInteractor documentTypeInteractor,
      UpdateUserDocumentTypeInteractor updateUserDocumentTypeInteractor) {
    return new DocumentTypePresenterImpl(documentTypeInteractor, updateUserDocumentTypeInteractor);
  }

  @Override
  public DocumentTypePresenterImpl get() {
    // The DocumentTypeInteractor provider is asked first; if it throws, the update provider is
    // never called.
    return newInstance(
        documentTypeInteractorProvider.get(), updateUserDocumentTypeInteractorProvider.get());
  }
}

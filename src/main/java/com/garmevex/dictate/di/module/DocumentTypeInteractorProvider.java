/*
 * Dagger factory supplying DocumentTypeInteractor: on each get() a DocumentTypeInteractorImpl is
 * pulled from the Provider, handed to DocumentTypeModule, and returned once it clears
 * Preconditions.checkNotNull.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.DocumentTypeInteractor;
import com.garmevex.dictate.rules.domain.interactor.DocumentTypeInteractorImpl;
import javax.inject.Provider;

public final class DocumentTypeInteractorProvider implements Factory<DocumentTypeInteractor> {
  /**
   * Fixed at construction; get() passes it unchanged to the static provide method.
   */
  private final DocumentTypeModule module;

  private final Provider<DocumentTypeInteractorImpl> provider;

  public DocumentTypeInteractorProvider(DocumentTypeModule module, Provider<DocumentTypeInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  /**
   * Delegates to the static method so both entry points run the same module call and check.
   */
  @Override
  public DocumentTypeInteractor get() {
    return provideDocumentTypeInteractor(module, provider.get());
  }

  public static DocumentTypeInteractorProvider create(DocumentTypeModule module,
      Provider<DocumentTypeInteractorImpl> provider) {
    return new DocumentTypeInteractorProvider(module, provider);
  }

  public static DocumentTypeInteractor provideDocumentTypeInteractor(DocumentTypeModule instance,
      DocumentTypeInteractorImpl impl) {
    // A null impl would reach the module before the check below runs.
    instance.provideDocumentTypeInteractor(impl);
    return Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
  }
}

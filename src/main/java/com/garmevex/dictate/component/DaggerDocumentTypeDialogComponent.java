/*
 * Builds and injects the presenter for DocumentTypeDialog. initialize wires three AppComponent
 * adapters (runner, main-thread dispatcher and OkHttpClientManager) into two interactor factories,
 * DocumentTypeInteractorImpl and UpdateUserDocumentTypeInteractorImpl. Each factory is wrapped by
 * a DocumentTypeModule provider inside DoubleCheck. Both cached interactors feed
 * DocumentTypePresenterImpl, which is cached the same way. The Builder creates the module if none
 * was set and requires an AppComponent before the private constructor runs initialize, and
 * AppComponent is first called when inject requests the presenter.
 */
package com.garmevex.dictate.component;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import com.garmevex.dictate.di.module.DocumentTypeInteractorProvider;
import com.garmevex.dictate.di.module.DocumentTypeModule;
import com.garmevex.dictate.di.module.DocumentTypePresenterProvider;
import com.garmevex.dictate.di.module.UpdateUserDocumentTypeInteractorProvider;
import com.garmevex.dictate.rules.domain.interactor.DocumentTypeInteractor;
import com.garmevex.dictate.rules.domain.interactor.DocumentTypeInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.DocumentTypeInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserDocumentTypeInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserDocumentTypeInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserDocumentTypeInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.DocumentTypePresenter;
import com.garmevex.dictate.rules.presenter.DocumentTypePresenterImpl;
import com.garmevex.dictate.rules.presenter.DocumentTypePresenterImpl_Factory;
import com.garmevex.dictate.ui.dialog.DocumentTypeDialog;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;

public final class DaggerDocumentTypeDialogComponent implements DocumentTypeDialogInjector {
  /**
   * The three adapter providers are shared by both interactor factories, so both interactors draw
   * their runner, dispatcher and client from the same AppComponent.
   */
  private Provider<InteractorRunner> interactorRunnerProvider;

  private Provider<Dispatcher> dispatcherProvider;

  private Provider<OkHttpClientManager> okHttpClientManagerProvider;

  private Provider<DocumentTypeInteractorImpl> documentTypeInteractorImplProvider;

  private Provider<DocumentTypeInteractor> documentTypeInteractorProvider;

  private Provider<UpdateUserDocumentTypeInteractorImpl> updateUserDocumentTypeInteractorImplProvider;

  private Provider<UpdateUserDocumentTypeInteractor> updateUserDocumentTypeInteractorProvider;

  private Provider<DocumentTypePresenterImpl> documentTypePresenterImplProvider;

  private Provider<DocumentTypePresenter> documentTypePresenterProvider;

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * The assignment order is required. The adapters must be assigned before the factories that take
   * them, and both interactor providers before the presenter factory. A create call made earlier
   * would capture a null field.
   */
  private void initialize(final DocumentTypeModule documentTypeModuleParam,
      final AppComponent appComponentParam) {

    this.interactorRunnerProvider = new InteractorRunnerProvider(appComponentParam);
    this.dispatcherProvider = new DispatcherProvider(appComponentParam);
    this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponentParam);

    this.documentTypeInteractorImplProvider = DocumentTypeInteractorImpl_Factory.create(interactorRunnerProvider, dispatcherProvider, okHttpClientManagerProvider);

    // DoubleCheck caches what the module provider returns, so this component gives out one
    // DocumentTypeInteractor for its lifetime.
    this.documentTypeInteractorProvider = DoubleCheck.provider(DocumentTypeInteractorProvider.create(documentTypeModuleParam, documentTypeInteractorImplProvider));

    this.updateUserDocumentTypeInteractorImplProvider = UpdateUserDocumentTypeInteractorImpl_Factory.create(interactorRunnerProvider, dispatcherProvider, okHttpClientManagerProvider);

    // This interactor is built from the same three adapters as the lookup interactor but is cached
    // separately under its own module binding.
    this.updateUserDocumentTypeInteractorProvider = DoubleCheck.provider(UpdateUserDocumentTypeInteractorProvider.create(documentTypeModuleParam, updateUserDocumentTypeInteractorImplProvider));

    // The presenter factory takes the DoubleCheck providers, not the raw impl factories. The
    // presenter therefore receives whatever the module providers returned, computed once.
    this.documentTypePresenterImplProvider = DocumentTypePresenterImpl_Factory.create(documentTypeInteractorProvider, updateUserDocumentTypeInteractorProvider);

    this.documentTypePresenterProvider = DoubleCheck.provider(DocumentTypePresenterProvider.create(documentTypeModuleParam, documentTypePresenterImplProvider));
  }

  @Override
  public void inject(DocumentTypeDialog documentTypeDialog) {
    injectDocumentTypeDialog(documentTypeDialog);
  }

  private DocumentTypeDialog injectDocumentTypeDialog(DocumentTypeDialog instance) {
    // The first get runs the chain, and later injections through this component reuse the cached
    // presenter. The fully qualified DocumentTypeDialogInjector is the ui.dialog type whose static
    // setPresenter assigns the field. It differs from the same-named interface this component
    // implements.
    com.garmevex.dictate.ui.dialog.DocumentTypeDialogInjector.setPresenter(instance, documentTypePresenterProvider.get());
    return instance;
  }

  private DaggerDocumentTypeDialogComponent(Builder builder) {

    initialize(builder.documentTypeModule, builder.appComponent);

  }

  public static final class Builder {
    private DocumentTypeModule documentTypeModule;

    private AppComponent appComponent;

    private Builder() {
    }

    /**
     * This returns the interface type. A missing documentTypeModule is replaced with a new one,
     * while a missing appComponent is not defaulted and is checked before construction.
     */
    public DocumentTypeDialogInjector build() {
      if (documentTypeModule == null) {
        this.documentTypeModule = new DocumentTypeModule();
      }
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerDocumentTypeDialogComponent(this);
    }

    public Builder documentTypeModule(DocumentTypeModule documentTypeModule) {
      this.documentTypeModule = Preconditions.checkNotNull(documentTypeModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  /**
   * The adapter forwards to AppComponent on every get without keeping the result, so only the
   * DoubleCheck wrappers downstream cache.
   */
  private static class InteractorRunnerProvider implements Provider<InteractorRunner> {
    private final AppComponent appComponent;

    InteractorRunnerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public InteractorRunner get() {
      return Preconditions.checkNotNull(appComponent.getInteractorRunner(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class DispatcherProvider implements Provider<Dispatcher> {
    private final AppComponent appComponent;

    DispatcherProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Dispatcher get() {
      // Both interactors receive the dispatcher that getMainThreadDispatcher returns.
      return Preconditions.checkNotNull(appComponent.getMainThreadDispatcher(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class OkHttpClientManagerProvider implements Provider<OkHttpClientManager> {
    private final AppComponent appComponent;

    OkHttpClientManagerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public OkHttpClientManager get() {
      // The same client instance reaches both interactor factories through this adapter, whatever
      // AppComponent returns.
      return Preconditions.checkNotNull(appComponent.getOkHttpClientManager(), "Cannot return null from a non-@Nullable component method");
    }
  }
}

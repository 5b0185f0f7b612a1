/*
 * Builds and injects the GroupPresenter for GroupDialog. initialize wires the three AppComponent
 * adapters into GroupInteractorImpl and UpdateUserGroupInteractorImpl factories. It wraps each of
 * them in a GroupModule provider cached by DoubleCheck and passes both to GroupPresenterImpl,
 * which is cached the same way. A DocumentTypeModule binding is also built from the same adapters.
 * The Builder creates both modules if they were not set and requires an AppComponent, and
 * AppComponent is first called when inject requests the presenter.
 */
package com.garmevex.dictate.component;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import com.garmevex.dictate.di.module.DocumentTypeInteractorProvider;
import com.garmevex.dictate.di.module.DocumentTypeModule;
import com.garmevex.dictate.di.module.GroupInteractorFactory;
import com.garmevex.dictate.di.module.GroupModule;
import com.garmevex.dictate.di.module.GroupPresenterFactory;
import com.garmevex.dictate.di.module.UpdateUserGroupInteractorFactory;
import com.garmevex.dictate.rules.domain.interactor.DocumentTypeInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.DocumentTypeInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.GroupInteractor;
import com.garmevex.dictate.rules.domain.interactor.GroupInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.GroupInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserGroupInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserGroupInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserGroupInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.GroupPresenter;
import com.garmevex.dictate.rules.presenter.GroupPresenterImpl;
import com.garmevex.dictate.rules.presenter.GroupPresenterImpl_Factory;
import com.garmevex.dictate.ui.dialog.GroupDialog;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;

public final class DaggerGroupDialogComponent implements GroupDialogInjector {
  /**
   * The three adapters are shared by the group interactor, the update-group interactor and the
   * document-type factory.
   */
  private Provider<InteractorRunner> interactorRunnerProvider;

  private Provider<Dispatcher> dispatcherProvider;

  private Provider<OkHttpClientManager> okHttpClientManagerProvider;

  private Provider<GroupInteractorImpl> groupInteractorImplProvider;

  private Provider<GroupInteractor> groupInteractorProvider;

  private Provider<UpdateUserGroupInteractorImpl> updateUserGroupInteractorImplProvider;

  private Provider<UpdateUserGroupInteractor> updateUserGroupInteractorProvider;

  private Provider<GroupPresenterImpl> groupPresenterImplProvider;

  private Provider<GroupPresenter> groupPresenterProvider;

  private Provider<DocumentTypeInteractorImpl> documentTypeInteractorImplProvider;

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Each create call reads the provider fields at call time, so the adapters must be assigned
   * before any factory that takes them. The group presenter chain depends only on groupModuleParam
   * and the adapters, while documentTypeModuleParam feeds only the document-type binding.
   */
  private void initialize(final GroupModule groupModuleParam,
      final DocumentTypeModule documentTypeModuleParam, final AppComponent appComponentParam) {

    this.interactorRunnerProvider = new InteractorRunnerProvider(appComponentParam);
    this.dispatcherProvider = new DispatcherProvider(appComponentParam);
    this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponentParam);

    this.groupInteractorImplProvider = GroupInteractorImpl_Factory.create(interactorRunnerProvider, dispatcherProvider, okHttpClientManagerProvider);

    this.groupInteractorProvider = DoubleCheck.provider(GroupInteractorFactory.create(groupModuleParam, groupInteractorImplProvider));

    // This is built from the same adapters as the group interactor but through its own impl
    // factory and its own cache.
    this.updateUserGroupInteractorImplProvider = UpdateUserGroupInteractorImpl_Factory.create(interactorRunnerProvider, dispatcherProvider, okHttpClientManagerProvider);

    this.updateUserGroupInteractorProvider = DoubleCheck.provider(UpdateUserGroupInteractorFactory.create(groupModuleParam, updateUserGroupInteractorImplProvider));

    // The factory receives the DoubleCheck providers, so the presenter gets the instances those
    // wrappers hold.
    this.groupPresenterImplProvider = GroupPresenterImpl_Factory.create(groupInteractorProvider, updateUserGroupInteractorProvider);

    this.groupPresenterProvider = DoubleCheck.provider(GroupPresenterFactory.create(groupModuleParam, groupPresenterImplProvider));

    // This factory uses the same adapter providers as the group interactors, so it draws from the
    // same AppComponent.
    this.documentTypeInteractorImplProvider = DocumentTypeInteractorImpl_Factory.create(interactorRunnerProvider, dispatcherProvider, okHttpClientManagerProvider);

    // Built but never stored; no injection target of this component uses it
    DoubleCheck.provider(DocumentTypeInteractorProvider.create(documentTypeModuleParam, documentTypeInteractorImplProvider));
  }

  @Override
  public void inject(GroupDialog groupDialog) {
    injectGroupDialog(groupDialog);
  }

  private GroupDialog injectGroupDialog(GroupDialog instance) {
    // The fully qualified GroupDialogInjector is the ui.dialog type whose static setPresenter
    // assigns the presenter. It differs from the same-named interface this component implements.
    // The first get runs the chain, and later injections reuse the cached presenter.
    com.garmevex.dictate.ui.dialog.GroupDialogInjector.setPresenter(instance, groupPresenterProvider.get());
    return instance;
  }

  private DaggerGroupDialogComponent(Builder builder) {

    initialize(builder.groupModule, builder.documentTypeModule, builder.appComponent);

  }

  public static final class Builder {
    private GroupModule groupModule;

    private DocumentTypeModule documentTypeModule;

    private AppComponent appComponent;

    private Builder() {
    }

    /**
     * Both modules are replaced with new instances if unset, even though only groupModule feeds
     * the injected presenter. appComponent has no default and is checked last.
     */
    public GroupDialogInjector build() {
      if (groupModule == null) {
        this.groupModule = new GroupModule();
      }
      if (documentTypeModule == null) {
        this.documentTypeModule = new DocumentTypeModule();
      }
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerGroupDialogComponent(this);
    }

    public Builder groupModule(GroupModule groupModule) {
      this.groupModule = Preconditions.checkNotNull(groupModule);
      return this;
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
   * The adapter forwards each get to AppComponent without storing the result, so the DoubleCheck
   * wrappers do all the caching.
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
      // The client reaches every interactor factory in this component through this adapter.
      return Preconditions.checkNotNull(appComponent.getOkHttpClientManager(), "Cannot return null from a non-@Nullable component method");
    }
  }
}

/*
 * Builds the presenter for DeleteTaskService from objects that an AppComponent supplies, and
 * injects it into the service. The Builder collects a DeleteTaskModule, which it creates if none
 * was given, and a required AppComponent. The private constructor then runs initialize, which
 * chains providers together. Three adapters read the runner, the main-thread dispatcher and the
 * OkHttpClientManager from AppComponent, and a factory combines them into
 * DeleteTaskInteractorImpl. Module providers wrapped in DoubleCheck turn that into the cached
 * interactor and then the cached presenter. AppComponent is first called when inject asks for the
 * presenter.
 */
package com.garmevex.dictate.component;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import com.garmevex.dictate.di.module.DeleteTaskInteractorProvider;
import com.garmevex.dictate.di.module.DeleteTaskModule;
import com.garmevex.dictate.di.module.DeleteTaskPresenterProvider;
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.DeleteTaskPresenter;
import com.garmevex.dictate.rules.presenter.DeleteTaskPresenterImpl;
import com.garmevex.dictate.rules.presenter.DeleteTaskPresenterImpl_Factory;
import com.garmevex.dictate.service.recorderUpload.DeleteTaskService;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;

public final class DaggerDeleteTaskServiceComponent implements DeleteTaskServiceInjector {
  /**
   * Every provider field is assigned exactly once, in initialize, and stays null until the
   * constructor has run it.
   */
  private Provider<InteractorRunner> interactorRunnerProvider;

  private Provider<Dispatcher> dispatcherProvider;

  private Provider<OkHttpClientManager> okHttpClientManagerProvider;

  private Provider<DeleteTaskInteractorImpl> deleteTaskInteractorImplProvider;

  private Provider<DeleteTaskInteractor> deleteTaskInteractorProvider;

  private Provider<DeleteTaskPresenterImpl> deleteTaskPresenterImplProvider;

  private Provider<DeleteTaskPresenter> deleteTaskPresenterProvider;

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * The order of the assignments matters because each create call reads the provider fields as
   * they stand at that moment. Moving a line above the one that assigns its inputs would pass a
   * null provider into the chain.
   */
  private void initialize(final DeleteTaskModule deleteTaskModuleParam,
      final AppComponent appComponentParam) {

    this.interactorRunnerProvider = new InteractorRunnerProvider(appComponentParam);
    this.dispatcherProvider = new DispatcherProvider(appComponentParam);
    this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponentParam);

    this.deleteTaskInteractorImplProvider = DeleteTaskInteractorImpl_Factory.create(interactorRunnerProvider, dispatcherProvider, okHttpClientManagerProvider);

    // DoubleCheck keeps the first value it produces, so one component instance gives out a single
    // DeleteTaskInteractor however often the chain asks.
    this.deleteTaskInteractorProvider = DoubleCheck.provider(DeleteTaskInteractorProvider.create(deleteTaskModuleParam, deleteTaskInteractorImplProvider));

    this.deleteTaskPresenterImplProvider = DeleteTaskPresenterImpl_Factory.create(deleteTaskInteractorProvider);

    // This is also cached, so injecting several services through the same component gives each of
    // them the same presenter instance.
    this.deleteTaskPresenterProvider = DoubleCheck.provider(DeleteTaskPresenterProvider.create(deleteTaskModuleParam, deleteTaskPresenterImplProvider));
  }

  @Override
  public void inject(DeleteTaskService deleteTaskService) {
    injectDeleteTaskService(deleteTaskService);
  }

  private DeleteTaskService injectDeleteTaskService(DeleteTaskService instance) {
    // The first get here runs the whole chain, including the calls into AppComponent. The fully
    // qualified DeleteTaskServiceInjector is the service-package type whose static helper stores
    // the presenter. It is not the interface of the same name that this component implements.
    com.garmevex.dictate.service.recorderUpload.DeleteTaskServiceInjector.injectDeleteTaskPresenter(instance, deleteTaskPresenterProvider.get());
    return instance;
  }

  private DaggerDeleteTaskServiceComponent(Builder builder) {

    initialize(builder.deleteTaskModule, builder.appComponent);

  }

  public static final class Builder {
    private DeleteTaskModule deleteTaskModule;

    private AppComponent appComponent;

    private Builder() {
    }

    /**
     * Only the module may be left unset. appComponent has no default and is checked here, after
     * the module has been filled in.
     */
    public DeleteTaskServiceInjector build() {
      if (deleteTaskModule == null) {
        this.deleteTaskModule = new DeleteTaskModule();
      }
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerDeleteTaskServiceComponent(this);
    }

    public Builder deleteTaskModule(DeleteTaskModule deleteTaskModule) {
      this.deleteTaskModule = Preconditions.checkNotNull(deleteTaskModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  /**
   * Each adapter keeps the AppComponent and forwards to it on every get without storing the
   * result, so caching happens only in the DoubleCheck wrappers downstream.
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
      // The dispatcher that the interactor factory receives is the one that
      // getMainThreadDispatcher returns.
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
      return Preconditions.checkNotNull(appComponent.getOkHttpClientManager(), "Cannot return null from a non-@Nullable component method");
    }
  }
}

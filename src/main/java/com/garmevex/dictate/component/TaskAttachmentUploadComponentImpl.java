/*
 * Builds the object graph that gives a TaskAttachmentUploadService its presenter. The Builder
 * collects a module, which is created by default if absent, and a required AppComponent. The
 * constructor then runs initialize, which wires providers from app-wide services (interactor
 * runner, main-thread dispatcher, HTTP client manager) through the interactor up to the presenter.
 * inject pulls the presenter from that chain and hands it to the service. The interactor and
 * presenter are held in DoubleCheck, so each is created once per component and shared by every
 * service it injects.
 */
package com.garmevex.dictate.component;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import com.garmevex.dictate.di.module.TaskAttachmentUploadInteractorFactory;
import com.garmevex.dictate.di.module.TaskAttachmentUploadModule;
import com.garmevex.dictate.di.module.TaskAttachmentUploadPresenterFactory;
import com.garmevex.dictate.rules.domain.interactor.TaskAttachmentUploadInteractor;
import com.garmevex.dictate.rules.domain.interactor.TaskAttachmentUploadInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.TaskAttachmentUploadInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.TaskAttachmentUploadPresenter;
import com.garmevex.dictate.rules.presenter.TaskAttachmentUploadPresenterImpl;
import com.garmevex.dictate.rules.presenter.TaskAttachmentUploadPresenterImpl_Factory;
import com.garmevex.dictate.service.taskAttachment.TaskAttachmentUploadService;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;

/**
 * Each instance holds its own provider chain, so two components built from the same AppComponent
 * do not share a cached interactor or presenter.
 */
public final class TaskAttachmentUploadComponentImpl implements TaskAttachmentUploadServiceInjector {
  private Provider<InteractorRunner> interactorRunnerProvider;

  private Provider<Dispatcher> dispatcherProvider;

  private Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * Unscoped binding for the concrete interactor; the interface binding in interactor wraps it in
   * a per-component cache.
   */
  private Provider<TaskAttachmentUploadInteractorImpl> interactorImpl;

  private Provider<TaskAttachmentUploadInteractor> interactor;

  private Provider<TaskAttachmentUploadPresenterImpl> presenterImpl;

  private Provider<TaskAttachmentUploadPresenter> presenter;

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final TaskAttachmentUploadModule taskAttachmentUploadModuleParam,
      final AppComponent appComponentParam) {
    // Fields are assigned in dependency order: each create call receives providers set on earlier
    // lines, and moving a line above its inputs would pass a null provider.
    this.interactorRunnerProvider = new InteractorRunnerProvider(appComponentParam);
    this.dispatcherProvider = new DispatcherProvider(appComponentParam);
    this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponentParam);
    this.interactorImpl = TaskAttachmentUploadInteractorImpl_Factory.create(interactorRunnerProvider, dispatcherProvider, okHttpClientManagerProvider);
    // DoubleCheck caches the first value from the module's binding, so repeated inject calls hand
    // out the same interactor.
    this.interactor = DoubleCheck.provider(TaskAttachmentUploadInteractorFactory.create(taskAttachmentUploadModuleParam, interactorImpl));
    this.presenterImpl = TaskAttachmentUploadPresenterImpl_Factory.create(interactor);
    this.presenter = DoubleCheck.provider(TaskAttachmentUploadPresenterFactory.create(taskAttachmentUploadModuleParam, presenterImpl));
  }

  private TaskAttachmentUploadService injectService(TaskAttachmentUploadService instance) {
    // Calling presenter.get() here is what first builds the presenter, the interactor and their
    // app-wide dependencies; construction only wires providers.
    com.garmevex.dictate.service.taskAttachment.TaskAttachmentUploadServiceInjector.injectTaskAttachmentUploadPresenter(instance, presenter.get());
    return instance;
  }

  @Override
  public void inject(TaskAttachmentUploadService service) {
    injectService(service);
  }

  private TaskAttachmentUploadComponentImpl(TaskAttachmentUploadModule taskAttachmentUploadModuleParam,
      AppComponent appComponentParam) {
    initialize(taskAttachmentUploadModuleParam, appComponentParam);
  }

  /**
   * Defers to the AppComponent on every get() and rejects a null result rather than injecting it.
   */
  private static class OkHttpClientManagerProvider implements Provider<OkHttpClientManager> {
    private final AppComponent appComponent;

    OkHttpClientManagerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public OkHttpClientManager get() {
      OkHttpClientManager provided = appComponent.getOkHttpClientManager();
      return Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class DispatcherProvider implements Provider<Dispatcher> {
    private final AppComponent appComponent;

    DispatcherProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Dispatcher get() {
      // The Dispatcher comes from getMainThreadDispatcher on the app component. The message states
      // the rule that this method must not yield null.
      Dispatcher provided = appComponent.getMainThreadDispatcher();
      return Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class InteractorRunnerProvider implements Provider<InteractorRunner> {
    private final AppComponent appComponent;

    InteractorRunnerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public InteractorRunner get() {
      InteractorRunner provided = appComponent.getInteractorRunner();
      return Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Only appComponent is mandatory; if the module is left unset, build creates a default one.
   */
  public static final class Builder {
    private TaskAttachmentUploadModule taskAttachmentUploadModule;

    private AppComponent appComponent;

    private Builder() {
    }

    public Builder taskAttachmentUploadModule(
        final TaskAttachmentUploadModule taskAttachmentUploadModule) {
      // Passing null to a setter fails immediately instead of falling back to the default module.
      this.taskAttachmentUploadModule = Preconditions.checkNotNull(taskAttachmentUploadModule);
      return this;
    }

    public Builder appComponent(final AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public TaskAttachmentUploadServiceInjector build() {
      if (taskAttachmentUploadModule == null) {
        this.taskAttachmentUploadModule = new TaskAttachmentUploadModule();
      }
      // Fails the build when appComponent was never set, before any provider wiring happens.
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new TaskAttachmentUploadComponentImpl(taskAttachmentUploadModule, appComponent);
    }
  }
}

/*
 * Builds the graph that gives RecorderTaskAttachmentDialog its presenter. initialize adapts three
 * AppComponent getters into providers and builds TaskQueueAttachmentsInteractorImpl from them. It
 * scopes that interactor with DoubleCheck through the module's factory, then builds the presenter
 * from the scoped interactor and scopes that too. The builder defaults
 * RecorderTaskAttachmentsModule when unset and requires an AppComponent. inject sets the cached
 * presenter, so every dialog injected by one component shares it.
 */
package com.garmevex.dictate.component;

import com.garmevex.dictate.di.module.RecorderTaskAttachmentsModule;
import com.garmevex.dictate.di.module.RecorderTaskAttachmentsPresenterFactory;
import com.garmevex.dictate.di.module.TaskQueueAttachmentsInteractorFactory;
import com.garmevex.dictate.rules.domain.interactor.TaskQueueAttachmentsInteractor;
import com.garmevex.dictate.rules.domain.interactor.TaskQueueAttachmentsInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.TaskQueueAttachmentsInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.RecorderTaskAttachmentsPresenter;
import com.garmevex.dictate.rules.presenter.RecorderTaskAttachmentsPresenterImpl;
import com.garmevex.dictate.rules.presenter.RecorderTaskAttachmentsPresenterImpl_Factory;
import com.garmevex.dictate.ui.dialog.RecorderTaskAttachmentDialog;
import com.garmevex.dictate.ui.dialog.RecorderTaskAttachmentDialogInjector;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;

/**
 * The interface implemented here is the component-package RecorderTaskAttachmentDialogInjector.
 * The same-named class imported from ui.dialog is called statically to set the presenter on the
 * dialog.
 */
public final class RecorderTaskAttachmentsComponentImpl
    implements com.garmevex.dictate.component.RecorderTaskAttachmentDialogInjector {

  private Provider<async.executor.InteractorRunner> interactorRunnerProvider;

  private Provider<async.executor.Dispatcher> dispatcherProvider;

  private Provider<OkHttpClientManager> okHttpClientManagerProvider;

  private Provider<TaskQueueAttachmentsInteractorImpl> taskQueueAttachmentsInteractorImpl;

  private Provider<TaskQueueAttachmentsInteractor> taskQueueAttachmentsInteractor;

  private Provider<RecorderTaskAttachmentsPresenterImpl> recorderTaskAttachmentsPresenterImpl;

  private Provider<RecorderTaskAttachmentsPresenter> recorderTaskAttachmentsPresenter;

  /**
   * Private, so only TaskAttachmentsComponentBuilder.build() creates instances. Neither argument
   * is stored, since initialize captures both inside providers.
   */
  private RecorderTaskAttachmentsComponentImpl(RecorderTaskAttachmentsModule taskAttachmentsModule,

      AppComponent appComponent) {

    initialize(taskAttachmentsModule, appComponent);

  }

  /**
   * The builder's class name differs from the component's. Its constructor is private, so this
   * method is the only way to get one.
   */
  public static TaskAttachmentsComponentBuilder builder() {
    return new TaskAttachmentsComponentBuilder();
  }

  /**
   * Order is fixed by data flow: parent adapters, then the concrete interactor, its scoped
   * wrapper, the concrete presenter and finally the scoped presenter. Each step reads fields
   * assigned by the step before, so reordering would pass null providers into a factory.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final RecorderTaskAttachmentsModule taskAttachmentsModule,
      final AppComponent appComponent){

    this.interactorRunnerProvider = new TaskAttachmentsInteractorRunnerProvider(appComponent);
    this.dispatcherProvider = new TaskAttachmentsDispatcherProvider(appComponent);
    this.okHttpClientManagerProvider =
        new TaskAttachmentsOkHttpClientManagerProvider(appComponent);
    this.taskQueueAttachmentsInteractorImpl =
        TaskQueueAttachmentsInteractorImpl_Factory.create(interactorRunnerProvider, dispatcherProvider,
            okHttpClientManagerProvider);
    // DoubleCheck keeps the first interactor returned by the module factory, so the presenter and
    // later get() calls share one TaskQueueAttachmentsInteractor.
    this.taskQueueAttachmentsInteractor =
        DoubleCheck.provider(TaskQueueAttachmentsInteractorFactory.create(
            taskAttachmentsModule, taskQueueAttachmentsInteractorImpl));
    // Takes the scoped interactor provider, not the concrete-class one, so the presenter is built
    // with the cached interactor.
    this.recorderTaskAttachmentsPresenterImpl = RecorderTaskAttachmentsPresenterImpl_Factory.create(
        taskQueueAttachmentsInteractor);
    this.recorderTaskAttachmentsPresenter =
        DoubleCheck.provider(RecorderTaskAttachmentsPresenterFactory
            .create(taskAttachmentsModule, recorderTaskAttachmentsPresenterImpl));
  }

  /**
   * The presenter comes from a DoubleCheck provider, so injecting several dialogs from one
   * component gives each the same presenter.
   */
  private RecorderTaskAttachmentDialog injectRecorderTaskAttachmentDialog(
      RecorderTaskAttachmentDialog instance) {
    RecorderTaskAttachmentDialogInjector.setPresenter(instance, recorderTaskAttachmentsPresenter.
        get());
    return instance;
  }

  @Override
  public void inject(RecorderTaskAttachmentDialog dialog) {
    injectRecorderTaskAttachmentDialog(dialog);
  }

  public static final class TaskAttachmentsComponentBuilder {
    private RecorderTaskAttachmentsModule taskAttachmentsModule;

    private AppComponent appComponent;

    private TaskAttachmentsComponentBuilder() {
    }

    public TaskAttachmentsComponentBuilder setTaskAttachmentsModule(
        RecorderTaskAttachmentsModule taskAttachmentsModule) {
      this.taskAttachmentsModule = Preconditions.checkNotNull(taskAttachmentsModule);
      return this;
    }

    public TaskAttachmentsComponentBuilder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * The module falls back to a new RecorderTaskAttachmentsModule; AppComponent has no fallback
     * and goes through checkBuilderRequirement. Example: builder().setAppComponent(c).build() uses
     * c and a fresh module.
     */
    public com.garmevex.dictate.component.RecorderTaskAttachmentDialogInjector build() {
      if (taskAttachmentsModule == null) {
        this.taskAttachmentsModule = new RecorderTaskAttachmentsModule();
      }

      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new RecorderTaskAttachmentsComponentImpl(taskAttachmentsModule, appComponent);
    }
  }

  /**
   * Each get() asks the parent's getInteractorRunner() again. A null result is rejected at that
   * call.
   */
  private static class TaskAttachmentsInteractorRunnerProvider implements Provider<async.executor.InteractorRunner> {
    private final AppComponent component;

    TaskAttachmentsInteractorRunnerProvider(AppComponent component) {
      this.component = component;
    }

    @Override
    public async.executor.InteractorRunner get() {
      async.executor.InteractorRunner provided = component.getInteractorRunner();
      Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable component method");
      return provided;
    }
  }

  /**
   * Reads getMainThreadDispatcher() from the parent on every get() and checks the result with
   * checkNotNull; it is the only Dispatcher source in this graph.
   */
  private static class TaskAttachmentsDispatcherProvider implements Provider<async.executor.Dispatcher> {
    private final AppComponent component;

    TaskAttachmentsDispatcherProvider(AppComponent component) {
      this.component = component;
    }

    @Override
    public async.executor.Dispatcher get() {
      async.executor.Dispatcher provided = component.getMainThreadDispatcher();
      Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable component method");
      return provided;
    }
  }

  /**
   * Adapter for getOkHttpClientManager(), re-read and checked with checkNotNull on each get().
   * TaskQueueAttachmentsInteractorImpl_Factory is its only consumer here.
   */
  private static class TaskAttachmentsOkHttpClientManagerProvider
      implements Provider<OkHttpClientManager> {
    private final AppComponent component;

    TaskAttachmentsOkHttpClientManagerProvider(AppComponent component) {
      this.component = component;
    }

    @Override
    public OkHttpClientManager get() {
      OkHttpClientManager provided = component.getOkHttpClientManager();
      Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable component method");
      return provided;
    }
  }
}

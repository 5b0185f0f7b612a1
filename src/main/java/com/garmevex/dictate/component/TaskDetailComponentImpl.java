/*
 * Builds the graph that injects a TaskDetailFragment with a presenter and a task-editor navigator.
 * Three interactors (task detail, update task, send back task) are built from the same
 * AppComponent-backed runner, dispatcher and HTTP providers. Each interface binding comes from its
 * own module: TaskDetailModule, UpdateTaskModule or SendBackTaskModule. The presenter combines the
 * three and, like the interactors and the navigator, is cached per component by DoubleCheck. The
 * Builder defaults any module left unset and requires only the AppComponent; objects are created
 * on the first inject.
 */
package com.garmevex.dictate.component;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import com.garmevex.dictate.di.module.TaskDetailRouterProvider;
import com.garmevex.dictate.di.module.SendBackTaskInteractorProvider;
import com.garmevex.dictate.di.module.SendBackTaskModule;
import com.garmevex.dictate.di.module.TaskDetailInteractorProvider;
import com.garmevex.dictate.di.module.TaskDetailModule;
import com.garmevex.dictate.di.module.TaskDetailPresenterProvider;
import com.garmevex.dictate.di.module.UpdateTaskInteractorProvider;
import com.garmevex.dictate.di.module.UpdateTaskModule;
import com.garmevex.dictate.navigation.TaskEditorNavigatorFactory;
import com.garmevex.dictate.navigation.TaskEditorNavigator;
import com.garmevex.dictate.rules.domain.interactor.SendBackTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.SendBackTaskInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.SendBackTaskInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.TaskDetailInteractor;
import com.garmevex.dictate.rules.domain.interactor.TaskDetailInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.TaskDetailInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.TaskDetailPresenter;
import com.garmevex.dictate.rules.presenter.TaskDetailPresenterImpl;
import com.garmevex.dictate.rules.presenter.TaskDetailPresenterImpl_Factory;
import com.garmevex.dictate.ui.fragment.TaskDetailFragment;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;

/**
 * Each instance owns its own caches, so separately built components never share a presenter.
 */
public final class TaskDetailComponentImpl implements TaskDetailFragmentInjector {
  private Provider<InteractorRunner> interactorRunnerProvider;

  private Provider<Dispatcher> dispatcherProvider;

  private Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * Impl providers are unscoped; interactor, updateTaskInteractor and sendBackTaskInteractor wrap
   * them with per-component caching.
   */
  private Provider<TaskDetailInteractorImpl> interactorImpl;

  private Provider<TaskDetailInteractor> interactor;

  private Provider<UpdateTaskInteractorImpl> updateTaskInteractorImpl;

  private Provider<UpdateTaskInteractor> updateTaskInteractor;

  private Provider<SendBackTaskInteractorImpl> sendBackTaskInteractorImpl;

  private Provider<SendBackTaskInteractor> sendBackTaskInteractor;

  private Provider<TaskDetailPresenterImpl> presenterImpl;

  private Provider<TaskDetailPresenter> presenter;

  /**
   * Built from TaskDetailModule rather than a separate module, and cached like the presenter.
   */
  private Provider<TaskEditorNavigator> taskEditorNavigator;

  /**
   * Starts a Builder with every input unset.
   */
  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final TaskDetailModule taskDetailModuleParam,
      final UpdateTaskModule updateTaskModuleParam, final SendBackTaskModule sendBackTaskModuleParam,
      final AppComponent appComponentParam) {
    // These bridges are shared by all three interactor impl factories below and must be set before
    // them, because create receives the field values at call time.
    this.interactorRunnerProvider = new InteractorRunnerProvider(appComponentParam);
    this.dispatcherProvider = new DispatcherProvider(appComponentParam);
    this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponentParam);
    this.interactorImpl = TaskDetailInteractorImpl_Factory.create(interactorRunnerProvider, dispatcherProvider, okHttpClientManagerProvider);
    // TaskDetailModule supplies this interactor binding as well as the presenter and navigator
    // bindings below.
    this.interactor = DoubleCheck.provider(TaskDetailInteractorProvider.create(taskDetailModuleParam, interactorImpl));
    this.updateTaskInteractorImpl = UpdateTaskInteractorImpl_Factory.create(interactorRunnerProvider, dispatcherProvider, okHttpClientManagerProvider);
    // updateTaskModuleParam and sendBackTaskModuleParam are each used only for their one
    // interactor binding.
    this.updateTaskInteractor = DoubleCheck.provider(UpdateTaskInteractorProvider.create(updateTaskModuleParam, updateTaskInteractorImpl));
    this.sendBackTaskInteractorImpl = SendBackTaskInteractorImpl_Factory.create(interactorRunnerProvider, dispatcherProvider, okHttpClientManagerProvider);
    this.sendBackTaskInteractor = DoubleCheck.provider(SendBackTaskInteractorProvider.create(sendBackTaskModuleParam, sendBackTaskInteractorImpl));
    // The argument order is interactor, update, send-back; the factory receives the provider
    // fields rather than built objects.
    this.presenterImpl = TaskDetailPresenterImpl_Factory.create(interactor, updateTaskInteractor, sendBackTaskInteractor);
    this.presenter = DoubleCheck.provider(TaskDetailPresenterProvider.create(taskDetailModuleParam, presenterImpl));
    // TaskEditorNavigatorFactory.getInstance() is evaluated once here, during construction, and handed to the
    // navigator binding.
    this.taskEditorNavigator = DoubleCheck.provider(TaskDetailRouterProvider.create(taskDetailModuleParam, TaskEditorNavigatorFactory.getInstance()));
  }

  private TaskDetailFragment injectFragment(TaskDetailFragment instance) {
    // The first get() builds the presenter through the cached chain; later injections reuse it.
    com.garmevex.dictate.ui.fragment.TaskDetailFragmentInjector.setPresenter(instance, presenter.get());
    com.garmevex.dictate.ui.fragment.TaskDetailFragmentInjector.setTaskEditorNavigator(instance, taskEditorNavigator.get());
    return instance;
  }

  /**
   * inject discards the return value of injectFragment; the fragment is updated in place.
   */
  @Override
  public void inject(TaskDetailFragment delegate) {
    injectFragment(delegate);
  }

  /**
   * Private constructor; Builder.build supplies all three modules non-null and checks appComponent
   * before calling it.
   */
  private TaskDetailComponentImpl(TaskDetailModule taskDetailModuleParam,
      UpdateTaskModule updateTaskModuleParam, SendBackTaskModule sendBackTaskModuleParam,
      AppComponent appComponentParam) {
    initialize(taskDetailModuleParam, updateTaskModuleParam, sendBackTaskModuleParam, appComponentParam);
  }

  /**
   * Fetches the HTTP client manager from the AppComponent on each get() instead of caching it, and
   * throws when the result is null.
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
      // The Dispatcher is taken from getMainThreadDispatcher on each get(). The message states
      // that this method must not return null.
      Dispatcher provided = appComponent.getMainThreadDispatcher();
      return Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same per-get delegation for the interactor runner.
   */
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
   * The three modules are optional and the AppComponent is required; setters store only non-null
   * values.
   */
  public static final class Builder {
    private TaskDetailModule taskDetailModule;

    private UpdateTaskModule updateTaskModule;

    private SendBackTaskModule sendBackTaskModule;

    private AppComponent appComponent;

    private Builder() {
    }

    public Builder taskDetailModule(final TaskDetailModule taskDetailModule) {
      // A null argument throws here; the default module is used only when this setter is never
      // called.
      this.taskDetailModule = Preconditions.checkNotNull(taskDetailModule);
      return this;
    }

    public Builder updateTaskModule(final UpdateTaskModule updateTaskModule) {
      this.updateTaskModule = Preconditions.checkNotNull(updateTaskModule);
      return this;
    }

    public Builder sendBackTaskModule(final SendBackTaskModule sendBackTaskModule) {
      this.sendBackTaskModule = Preconditions.checkNotNull(sendBackTaskModule);
      return this;
    }

    public Builder appComponent(final AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Each of the three modules is defaulted on its own, so a caller can supply only
     * UpdateTaskModule, for example, and keep the defaults for the other two.
     */
    public TaskDetailFragmentInjector build() {
      if (taskDetailModule == null) {
        this.taskDetailModule = new TaskDetailModule();
      }
      if (updateTaskModule == null) {
        this.updateTaskModule = new UpdateTaskModule();
      }
      if (sendBackTaskModule == null) {
        this.sendBackTaskModule = new SendBackTaskModule();
      }
      // Runs after the defaults, so only a missing appComponent can stop construction.
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new TaskDetailComponentImpl(taskDetailModule, updateTaskModule, sendBackTaskModule, appComponent);
    }
  }
}

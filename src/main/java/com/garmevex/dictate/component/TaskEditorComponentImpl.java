/*
 * Builds the graph that injects a TaskEditorFragment with its presenter. Three bridge providers
 * read the interactor runner, main-thread dispatcher and HTTP client manager from the
 * AppComponent. The interactor is built from them and the presenter from the interactor, and each
 * is cached per component by DoubleCheck. The Builder defaults the module and requires the
 * AppComponent; nothing is created until inject first asks for the presenter.
 */
package com.garmevex.dictate.component;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import com.garmevex.dictate.di.module.TaskEditorInteractorProvider;
import com.garmevex.dictate.di.module.TaskEditorModule;
import com.garmevex.dictate.di.module.TaskEditorPresenterProvider;
import com.garmevex.dictate.rules.domain.interactor.TaskEditorInteractor;
import com.garmevex.dictate.rules.domain.interactor.TaskEditorInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.TaskEditorInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.TaskEditorPresenter;
import com.garmevex.dictate.rules.presenter.TaskEditorPresenterImpl;
import com.garmevex.dictate.rules.presenter.TaskEditorPresenterImpl_Factory;
import com.garmevex.dictate.ui.fragment.TaskEditorFragment;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;

/**
 * Only the presenter is injected; this graph has no navigator binding.
 */
public final class TaskEditorComponentImpl implements TaskEditorFragmentInjector {
  private Provider<InteractorRunner> interactorRunnerProvider;

  private Provider<Dispatcher> dispatcherProvider;

  private Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * Unscoped concrete binding; interactor below is the cached one that the presenter receives.
   */
  private Provider<TaskEditorInteractorImpl> interactorImpl;

  private Provider<TaskEditorInteractor> interactor;

  private Provider<TaskEditorPresenterImpl> presenterImpl;

  private Provider<TaskEditorPresenter> presenter;

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final TaskEditorModule taskEditorModuleParam,
      final AppComponent appComponentParam) {
    // Set first because the interactor factory below reads these fields when it is created;
    // assigning them later would leave it holding nulls.
    this.interactorRunnerProvider = new InteractorRunnerProvider(appComponentParam);
    this.dispatcherProvider = new DispatcherProvider(appComponentParam);
    this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponentParam);
    this.interactorImpl = TaskEditorInteractorImpl_Factory.create(interactorRunnerProvider, dispatcherProvider, okHttpClientManagerProvider);
    // Caching here means the presenter and any repeated lookups share one interactor per
    // component.
    this.interactor = DoubleCheck.provider(TaskEditorInteractorProvider.create(taskEditorModuleParam, interactorImpl));
    this.presenterImpl = TaskEditorPresenterImpl_Factory.create(interactor);
    // presenter wraps the module binding, which receives presenterImpl as a provider; the result
    // is created on the first get() and reused afterwards.
    this.presenter = DoubleCheck.provider(TaskEditorPresenterProvider.create(taskEditorModuleParam, presenterImpl));
  }

  private TaskEditorFragment injectFragment(TaskEditorFragment instance) {
    // Repeated inject calls, even on different fragments, set the same cached presenter.
    com.garmevex.dictate.ui.fragment.TaskEditorFragmentInjector.setPresenter(instance, presenter.get());
    return instance;
  }

  @Override
  public void inject(TaskEditorFragment delegate) {
    injectFragment(delegate);
  }

  /**
   * Instances are created only through Builder.build.
   */
  private TaskEditorComponentImpl(TaskEditorModule taskEditorModuleParam,
      AppComponent appComponentParam) {
    initialize(taskEditorModuleParam, appComponentParam);
  }

  /**
   * Asks the AppComponent for the HTTP client manager on every get() and throws on a null result.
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

  /**
   * Bridge for the dispatcher; each get() returns whatever getMainThreadDispatcher yields at that
   * moment, after the null check.
   */
  private static class DispatcherProvider implements Provider<Dispatcher> {
    private final AppComponent appComponent;

    DispatcherProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Dispatcher get() {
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
      // The InteractorRunner comes from getInteractorRunner. The message states that this
      // component method must not return null.
      InteractorRunner provided = appComponent.getInteractorRunner();
      return Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Holds the two constructor inputs until build; calling a setter twice keeps the last value.
   */
  public static final class Builder {
    private TaskEditorModule taskEditorModule;

    private AppComponent appComponent;

    private Builder() {
    }

    public Builder taskEditorModule(final TaskEditorModule taskEditorModule) {
      // Null is rejected here; to use the default module, leave this setter uncalled.
      this.taskEditorModule = Preconditions.checkNotNull(taskEditorModule);
      return this;
    }

    public Builder appComponent(final AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * The module falls back to a new TaskEditorModule, while a missing appComponent stops the
     * build in checkBuilderRequirement.
     */
    public TaskEditorFragmentInjector build() {
      if (taskEditorModule == null) {
        this.taskEditorModule = new TaskEditorModule();
      }
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new TaskEditorComponentImpl(taskEditorModule, appComponent);
    }
  }
}

/*
 * Builds the task notes screen's graph from an AppComponent and injects its cached presenter into
 * TaskNotesFragment. The AppComponent's runner, dispatcher and client manager reach the two
 * interactors through adapter Providers. The interactors feed the presenter, which is cached for
 * the life of the component. The Builder must supply the AppComponent, while the TaskNotesModule
 * falls back to a new instance.
 */
package com.garmevex.dictate.component;

import com.garmevex.dictate.di.module.AddTaskNotesInteractorFactory;
import com.garmevex.dictate.di.module.TaskNotesInteractorFactory;
import com.garmevex.dictate.di.module.TaskNotesModule;
import com.garmevex.dictate.di.module.TaskNotesPresenterFactory;
import com.garmevex.dictate.rules.domain.interactor.AddTaskNotesInteractor;
import com.garmevex.dictate.rules.domain.interactor.AddTaskNotesInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.AddTaskNotesInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.TaskNotesInteractor;
import com.garmevex.dictate.rules.domain.interactor.TaskNotesInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.TaskNotesInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.TaskNotesPresenter;
import com.garmevex.dictate.rules.presenter.TaskNotesPresenterImpl;
import com.garmevex.dictate.rules.presenter.TaskNotesPresenterImpl_Factory;
import com.garmevex.dictate.ui.fragment.TaskNotesFragment;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;
import async.executor.Dispatcher;
import async.executor.InteractorRunner;

public final class DaggerTaskNotesComponent implements TaskNotesFragmentInjector {
  private Provider<Dispatcher> dispatcherProvider;

  private Provider<OkHttpClientManager> okHttpClientProvider;

  private Provider<AddTaskNotesInteractorImpl> addTaskNotesInteractorImpl;

  private Provider<AddTaskNotesInteractor> addTaskNotesInteractor;

  private Provider<TaskNotesInteractorImpl> taskNotesInteractorImpl;

  private Provider<TaskNotesInteractor> taskNotesInteractor;

  private Provider<TaskNotesPresenterImpl> taskNotesPresenterImpl;

  private Provider<TaskNotesPresenter> taskNotesPresenter;

  private Provider<InteractorRunner> interactorRunnerProvider;

  private DaggerTaskNotesComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // The three adapters are created first because both Impl factories below take them as
    // arguments; reading them before assignment would pass null.
    this.interactorRunnerProvider = new InteractorRunnerProvider(builder.appComponent);
    this.dispatcherProvider = new DispatcherProvider(builder.appComponent);
    this.okHttpClientProvider = new OkHttpClientManagerProvider(builder.appComponent);
    this.taskNotesInteractorImpl =
        TaskNotesInteractorImpl_Factory.create(
            interactorRunnerProvider, dispatcherProvider, okHttpClientProvider);
    // DoubleCheck wraps each module factory so that only one interactor is ever built per
    // component. The Impl factory alone would build a new one on each get().
    this.taskNotesInteractor =
        DoubleCheck.provider(
            TaskNotesInteractorFactory.create(
                builder.taskNotesModule, taskNotesInteractorImpl));
    // Built after the notes interactor but independent of it; the two interactors only meet in the
    // presenter factory.
    this.addTaskNotesInteractorImpl =
        AddTaskNotesInteractorImpl_Factory.create(
            interactorRunnerProvider, dispatcherProvider, okHttpClientProvider);
    this.addTaskNotesInteractor =
        DoubleCheck.provider(
            AddTaskNotesInteractorFactory.create(
                builder.taskNotesModule, addTaskNotesInteractorImpl));
    // Receives the cached interactors, so any presenter built here shares the same two interactor
    // objects. The wrapper below then caches the presenter itself.
    this.taskNotesPresenterImpl =
        TaskNotesPresenterImpl_Factory.create(taskNotesInteractor, addTaskNotesInteractor);
    this.taskNotesPresenter =
        DoubleCheck.provider(
            TaskNotesPresenterFactory.create(
                builder.taskNotesModule, taskNotesPresenterImpl));
  }

  private TaskNotesFragment injectTaskNotesFragment(TaskNotesFragment instance) {
    // The qualified name picks the fragment's injector in ui.fragment. Unqualified,
    // TaskNotesFragmentInjector would mean the interface in this package that the component
    // implements.
    com.garmevex.dictate.ui.fragment.TaskNotesFragmentInjector.setPresenter(instance, taskNotesPresenter.get());
    return instance;
  }

  @Override
  public void inject(TaskNotesFragment taskFragment) {
    // Injecting several fragments from one component gives them all one presenter.
    injectTaskNotesFragment(taskFragment);
  }

  public static final class Builder {
    private TaskNotesModule taskNotesModule;

    private AppComponent appComponent;

    private Builder() {}

    public TaskNotesFragmentInjector build() {
      // Only the module may be left unset. appComponent is passed to checkBuilderRequirement and
      // then copied into each adapter.
      if (taskNotesModule == null) {
        this.taskNotesModule = new TaskNotesModule();
      }
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerTaskNotesComponent(this);
    }

    /**
     * A second call replaces the earlier module; the stored value is what
     * Preconditions.checkNotNull returns.
     */
    public Builder taskNotesModule(TaskNotesModule taskNotesModule) {
      this.taskNotesModule = Preconditions.checkNotNull(taskNotesModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  /**
   * Defers to AppComponent.getInteractorRunner on each get(), so the runner is fetched when an
   * interactor is built, not when this component is built. The result passes through
   * Preconditions.checkNotNull with an explanatory message.
   */
  private static class InteractorRunnerProvider implements Provider<InteractorRunner> {
    private final AppComponent appComponent;

    InteractorRunnerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public InteractorRunner get() {
      return Preconditions.checkNotNull(
          appComponent.getInteractorRunner(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same deferral, for the OkHttpClientManager getter.
   */
  private static class OkHttpClientManagerProvider implements Provider<OkHttpClientManager> {
    private final AppComponent appComponent;

    OkHttpClientManagerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public OkHttpClientManager get() {
      return Preconditions.checkNotNull(
          appComponent.getOkHttpClientManager(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same deferral, for the Dispatcher getter.
   */
  private static class DispatcherProvider implements Provider<Dispatcher> {
    private final AppComponent appComponent;

    DispatcherProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Dispatcher get() {
      return Preconditions.checkNotNull(
          appComponent.getMainThreadDispatcher(), "Cannot return null from a non-@Nullable component method");
    }
  }
}

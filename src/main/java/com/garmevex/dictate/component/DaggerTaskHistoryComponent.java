/*
 * Builds the task history screen's graph on top of an AppComponent and injects its cached
 * presenter into TaskHistoryFragment. Three small adapter classes turn the AppComponent's getters
 * into Providers. Two interactors are built from those adapters, and the presenter is built from
 * the two interactors. Each Impl factory makes a new object per call, while the module-backed
 * providers wrapped in DoubleCheck build once per component, so the presenter and interactors stay
 * shared for as long as this component lives.
 */
package com.garmevex.dictate.component;

import com.garmevex.dictate.di.module.TaskHistoryInteractorProvider;
import com.garmevex.dictate.di.module.TaskHistoryModule;
import com.garmevex.dictate.di.module.TaskHistoryPresenterProvider;
import com.garmevex.dictate.di.module.TaskPriorityInteractorFactory;
import com.garmevex.dictate.rules.domain.interactor.TaskHistoryInteractor;
import com.garmevex.dictate.rules.domain.interactor.TaskHistoryInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.TaskHistoryInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.TaskHistoryPresenter;
import com.garmevex.dictate.rules.presenter.TaskHistoryPresenterImpl;
import com.garmevex.dictate.rules.presenter.TaskHistoryPresenterImpl_Factory;
import com.garmevex.dictate.ui.fragment.TaskHistoryFragment;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;
import async.executor.Dispatcher;
import async.executor.InteractorRunner;

public final class DaggerTaskHistoryComponent implements TaskHistoryFragmentInjector {
  private Provider<Dispatcher> dispatcherProvider;

  private Provider<OkHttpClientManager> okHttpClientProvider;

  private Provider<UpdateTaskPriorityInteractorImpl> updateTaskPriorityInteractorImpl;

  private Provider<UpdateTaskPriorityInteractor> updateTaskPriorityInteractor;

  private Provider<TaskHistoryInteractorImpl> taskHistoryInteractorImpl;

  private Provider<TaskHistoryInteractor> taskHistoryInteractor;

  private Provider<TaskHistoryPresenterImpl> taskHistoryPresenterImpl;

  private Provider<TaskHistoryPresenter> taskHistoryPresenter;

  private Provider<InteractorRunner> interactorRunnerProvider;

  private DaggerTaskHistoryComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // Assignment order matters here. Each provider must be set before it is passed to a later
    // create call, because a field read before assignment would pass null into that factory.
    this.interactorRunnerProvider = new InteractorRunnerProvider(builder.appComponent);
    this.dispatcherProvider = new DispatcherProvider(builder.appComponent);
    this.okHttpClientProvider = new OkHttpClientManagerProvider(builder.appComponent);
    // Unscoped: every get() on this provider builds a new TaskHistoryInteractorImpl from whatever
    // the three adapters return at that moment.
    this.taskHistoryInteractorImpl =
        TaskHistoryInteractorImpl_Factory.create(
            interactorRunnerProvider, dispatcherProvider, okHttpClientProvider);
    // The module factory receives the module and the unscoped Impl provider. DoubleCheck caches
    // its first result, so through this path the Impl provider is asked at most once.
    this.taskHistoryInteractor =
        DoubleCheck.provider(
            TaskHistoryInteractorProvider.create(
                builder.taskHistoryModule, taskHistoryInteractorImpl));
    this.updateTaskPriorityInteractorImpl =
        UpdateTaskPriorityInteractorImpl_Factory.create(
            interactorRunnerProvider, dispatcherProvider, okHttpClientProvider);
    this.updateTaskPriorityInteractor =
        DoubleCheck.provider(
            TaskPriorityInteractorFactory.create(
                builder.taskHistoryModule, updateTaskPriorityInteractorImpl));
    // Needs both cached interactors, which is why it comes after them. The presenter wrapper below
    // then caches one presenter built from them.
    this.taskHistoryPresenterImpl =
        TaskHistoryPresenterImpl_Factory.create(
            taskHistoryInteractor, updateTaskPriorityInteractor);
    this.taskHistoryPresenter =
        DoubleCheck.provider(
            TaskHistoryPresenterProvider.create(
                builder.taskHistoryModule, taskHistoryPresenterImpl));
  }

  private TaskHistoryFragment injectTaskHistoryFragment(TaskHistoryFragment instance) {
    // The fully qualified name is needed because the simple name TaskHistoryFragmentInjector here
    // resolves to the component interface this class implements, not to the fragment's injector.
    com.garmevex.dictate.ui.fragment.TaskHistoryFragmentInjector.setPresenter(instance, taskHistoryPresenter.get());
    return instance;
  }

  @Override
  public void inject(TaskHistoryFragment taskFragment) {
    // Repeated calls, or calls with different fragments, all receive the same presenter from this
    // component.
    injectTaskHistoryFragment(taskFragment);
  }

  public static final class Builder {
    private TaskHistoryModule taskHistoryModule;

    private AppComponent appComponent;

    private Builder() {}

    public TaskHistoryFragmentInjector build() {
      // TaskHistoryModule defaults to a new instance when not set. AppComponent has no default; it
      // is only handed to checkBuilderRequirement, and the adapters store it as given.
      if (taskHistoryModule == null) {
        this.taskHistoryModule = new TaskHistoryModule();
      }
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerTaskHistoryComponent(this);
    }

    public Builder taskHistoryModule(TaskHistoryModule taskHistoryModule) {
      this.taskHistoryModule = Preconditions.checkNotNull(taskHistoryModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  /**
   * Calls the AppComponent getter on every get() rather than keeping the result. With a
   * DaggerAppComponent those getters are themselves cached, so repeated calls return one runner.
   * The result goes through Preconditions.checkNotNull with a message about non-null component
   * methods.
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
   * Same shape as InteractorRunnerProvider, for the shared client manager.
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
   * Same shape again, for the Dispatcher.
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

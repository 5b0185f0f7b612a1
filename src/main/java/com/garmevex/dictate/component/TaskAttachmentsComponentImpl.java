/*
 * Builds the graph that injects a TaskAttachmentsFragment with a presenter and a navigator. The
 * presenter depends on four interactors: the general attachments one plus the toggle-include,
 * delete and download ones. Each is made from the same three AppComponent-backed providers and
 * cached per component by DoubleCheck. The Builder supplies an optional module and a required
 * AppComponent. Construction only wires providers, and the first inject call creates the objects.
 * Every later inject on the same component receives the same presenter and navigator.
 */
package com.garmevex.dictate.component;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import com.garmevex.dictate.di.module.DeleteTaskAttachmentInteractorFactory;
import com.garmevex.dictate.di.module.DownloadTaskAttachmentInteractorFactory;
import com.garmevex.dictate.di.module.TaskAttachmentsRouterFactory;
import com.garmevex.dictate.di.module.TaskAttachmentModule;
import com.garmevex.dictate.di.module.TaskAttachmentsInteractorFactory;
import com.garmevex.dictate.di.module.TaskAttachmentsPresenterFactory;
import com.garmevex.dictate.di.module.ToggleIncludeTaskAttachmentInteractorFactory;
import com.garmevex.dictate.navigation.TaskAttachmentNavigatorFactory;
import com.garmevex.dictate.navigation.TaskAttachmentNavigator;
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskAttachmentInteractor;
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskAttachmentInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskAttachmentInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.DownloadTaskAttachmentInteractor;
import com.garmevex.dictate.rules.domain.interactor.DownloadTaskAttachmentInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.DownloadTaskAttachmentInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.TaskAttachmentsInteractor;
import com.garmevex.dictate.rules.domain.interactor.TaskAttachmentsInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.TaskAttachmentsInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.ToggleIncludeTaskAttachmentInteractor;
import com.garmevex.dictate.rules.domain.interactor.ToggleIncludeTaskAttachmentInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.ToggleIncludeTaskAttachmentInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.TaskAttachmentsPresenter;
import com.garmevex.dictate.rules.presenter.TaskAttachmentsPresenterImpl;
import com.garmevex.dictate.rules.presenter.TaskAttachmentsPresenterImpl_Factory;
import com.garmevex.dictate.ui.fragment.TaskAttachmentsFragment;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;

/**
 * Each instance is its own graph; fragments injected by separate instances get separate
 * presenters.
 */
public final class TaskAttachmentsComponentImpl implements TaskAttachmentsFragmentInjector {
  private Provider<InteractorRunner> interactorRunnerProvider;

  private Provider<Dispatcher> dispatcherProvider;

  private Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * Each Impl provider is unscoped; its matching interface provider below wraps the module binding
   * in DoubleCheck.
   */
  private Provider<TaskAttachmentsInteractorImpl> interactorImpl;

  private Provider<TaskAttachmentsInteractor> interactor;

  private Provider<ToggleIncludeTaskAttachmentInteractorImpl> toggleIncludeInteractorImpl;

  private Provider<ToggleIncludeTaskAttachmentInteractor> toggleIncludeInteractor;

  private Provider<DeleteTaskAttachmentInteractorImpl> deleteInteractorImpl;

  private Provider<DeleteTaskAttachmentInteractor> deleteInteractor;

  private Provider<DownloadTaskAttachmentInteractorImpl> downloadInteractorImpl;

  private Provider<DownloadTaskAttachmentInteractor> downloadInteractor;

  private Provider<TaskAttachmentsPresenterImpl> presenterImpl;

  private Provider<TaskAttachmentsPresenter> presenter;

  /**
   * Cached like the presenter, so every fragment this component injects shares one navigator.
   */
  private Provider<TaskAttachmentNavigator> taskAttachmentNavigator;

  /**
   * Entry point for creating a component; the Builder's constructor is private.
   */
  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final TaskAttachmentModule taskAttachmentModuleParam,
      final AppComponent appComponentParam) {
    // The three bridge providers are created once and shared by all four interactor factories,
    // which call back into the AppComponent whenever they are asked.
    this.interactorRunnerProvider = new InteractorRunnerProvider(appComponentParam);
    this.dispatcherProvider = new DispatcherProvider(appComponentParam);
    this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponentParam);
    // Every interactor impl takes the same runner, dispatcher and HTTP client manager providers,
    // in that argument order.
    this.interactorImpl = TaskAttachmentsInteractorImpl_Factory.create(interactorRunnerProvider, dispatcherProvider, okHttpClientManagerProvider);
    this.interactor = DoubleCheck.provider(TaskAttachmentsInteractorFactory.create(taskAttachmentModuleParam, interactorImpl));
    // The toggle-include, delete and download bindings repeat the same two-step pattern: an
    // unscoped impl factory, then the module's interface binding cached by DoubleCheck.
    this.toggleIncludeInteractorImpl = ToggleIncludeTaskAttachmentInteractorImpl_Factory.create(interactorRunnerProvider, dispatcherProvider, okHttpClientManagerProvider);
    this.toggleIncludeInteractor = DoubleCheck.provider(ToggleIncludeTaskAttachmentInteractorFactory.create(taskAttachmentModuleParam, toggleIncludeInteractorImpl));
    this.deleteInteractorImpl = DeleteTaskAttachmentInteractorImpl_Factory.create(interactorRunnerProvider, dispatcherProvider, okHttpClientManagerProvider);
    this.deleteInteractor = DoubleCheck.provider(DeleteTaskAttachmentInteractorFactory.create(taskAttachmentModuleParam, deleteInteractorImpl));
    this.downloadInteractorImpl = DownloadTaskAttachmentInteractorImpl_Factory.create(interactorRunnerProvider, dispatcherProvider, okHttpClientManagerProvider);
    this.downloadInteractor = DoubleCheck.provider(DownloadTaskAttachmentInteractorFactory.create(taskAttachmentModuleParam, downloadInteractorImpl));
    // presenterImpl must come after all four interface providers because it is built from them; if
    // assigned earlier, it would receive null fields.
    this.presenterImpl = TaskAttachmentsPresenterImpl_Factory.create(interactor, toggleIncludeInteractor, deleteInteractor, downloadInteractor);
    this.presenter = DoubleCheck.provider(TaskAttachmentsPresenterFactory.create(taskAttachmentModuleParam, presenterImpl));
    // TaskAttachmentNavigatorFactory.getInstance() is called once here, when the component is built, not at
    // injection time.
    this.taskAttachmentNavigator = DoubleCheck.provider(TaskAttachmentsRouterFactory.create(taskAttachmentModuleParam, TaskAttachmentNavigatorFactory.getInstance()));
  }

  private TaskAttachmentsFragment injectFragment(TaskAttachmentsFragment instance) {
    // The presenter is set before the navigator; after the first call each get() returns the
    // cached instance, so injecting the same fragment again hands it the same objects.
    com.garmevex.dictate.ui.fragment.TaskAttachmentsFragmentInjector.setPresenter(instance, presenter.get());
    com.garmevex.dictate.ui.fragment.TaskAttachmentsFragmentInjector.setTaskAttachmentNavigator(instance, taskAttachmentNavigator.get());
    return instance;
  }

  /**
   * The return value of injectFragment is discarded; the fragment is modified in place.
   */
  @Override
  public void inject(TaskAttachmentsFragment delegate) {
    injectFragment(delegate);
  }

  /**
   * Private, so instances come only from Builder.build, which ensures the module is set and
   * appComponent is checked.
   */
  private TaskAttachmentsComponentImpl(TaskAttachmentModule taskAttachmentModuleParam,
      AppComponent appComponentParam) {
    initialize(taskAttachmentModuleParam, appComponentParam);
  }

  /**
   * Bridges the component's HTTP client manager into this graph; get() asks the AppComponent each
   * time and refuses a null result.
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
      // The Dispatcher is fetched via getMainThreadDispatcher. The message records that this
      // component method must not return null.
      Dispatcher provided = appComponent.getMainThreadDispatcher();
      return Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same bridge pattern for the interactor runner shared by the four interactor impls.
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
   * Collects the constructor inputs; setters can be called in any order and more than once, and
   * the last non-null value is kept.
   */
  public static final class Builder {
    private TaskAttachmentModule taskAttachmentModule;

    private AppComponent appComponent;

    private Builder() {
    }

    public Builder taskAttachmentModule(final TaskAttachmentModule taskAttachmentModule) {
      // A null argument throws here instead of being treated as unset.
      this.taskAttachmentModule = Preconditions.checkNotNull(taskAttachmentModule);
      return this;
    }

    public Builder appComponent(final AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * A missing module gets a fresh default; a missing appComponent makes checkBuilderRequirement
     * fail, so no component is created without one.
     */
    public TaskAttachmentsFragmentInjector build() {
      if (taskAttachmentModule == null) {
        this.taskAttachmentModule = new TaskAttachmentModule();
      }
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new TaskAttachmentsComponentImpl(taskAttachmentModule, appComponent);
    }
  }
}

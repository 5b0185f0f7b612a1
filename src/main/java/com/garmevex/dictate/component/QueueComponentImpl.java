/*
 * Wires QueueFragment's presenter from parent-supplied infrastructure. Three nested adapters
 * re-read InteractorRunner, main-thread Dispatcher and OkHttpClientManager from AppComponent on
 * each get(). initialize builds the update-task, update-priority and reject-task interactors in
 * that order and scopes each through a QueueModule factory. It passes the three scoped providers
 * to QueuePresenterImpl_Factory. The builder fills in QueueModule when unset and requires an
 * AppComponent, and inject(QueueFragment) sets the cached presenter on the fragment.
 */
package com.garmevex.dictate.component;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import com.garmevex.dictate.di.module.QueueModule;
import com.garmevex.dictate.di.module.QueuePresenterProvider;
import com.garmevex.dictate.di.module.RejectTaskInteractorFactory;
import com.garmevex.dictate.di.module.QueueTaskPriorityInteractorFactory;
import com.garmevex.dictate.di.module.UpdateTaskInteractorFactory;
import com.garmevex.dictate.rules.domain.interactor.RejectTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.RejectTaskInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.RejectTaskInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.QueuePresenter;
import com.garmevex.dictate.rules.presenter.QueuePresenterImpl;
import com.garmevex.dictate.rules.presenter.QueuePresenterImpl_Factory;
import com.garmevex.dictate.ui.fragment.QueueFragment;
import com.garmevex.dictate.ui.fragment.QueuePresenterInjector;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;

/**
 * Dependency graph for QueueFragment. Three interactors, each built from InteractorRunner, Dispatcher
 * and OkHttpClientManager taken from AppComponent, feed one scoped QueuePresenter.
 */
public final class QueueComponentImpl implements QueueFragmentInjector {
  private Provider<InteractorRunner> interactorRunnerProvider;

  private Provider<Dispatcher> dispatcherProvider;

  private Provider<OkHttpClientManager> okHttpClientManagerProvider;

  private Provider<UpdateTaskInteractorImpl> updateTaskInteractorImpl;

  private Provider<UpdateTaskInteractor> updateTaskInteractor;

  private Provider<UpdateTaskPriorityInteractorImpl> updateTaskPriorityInteractorImpl;

  private Provider<UpdateTaskPriorityInteractor> updateTaskPriorityInteractor;

  private Provider<RejectTaskInteractorImpl> rejectTaskInteractorImpl;

  private Provider<RejectTaskInteractor> rejectTaskInteractor;

  private Provider<QueuePresenterImpl> queuePresenterImpl;

  private Provider<QueuePresenter> queuePresenter;

  /**
   * Private, so only QueueComponentBuilder.build() calls it, after any default module is in place.
   * No argument is kept as a field.
   */
  private QueueComponentImpl(QueueModule queueModule, AppComponent appComponent) {

    initialize(queueModule, appComponent);

  }

  public static QueueComponentBuilder builder() {
    return new QueueComponentBuilder();
  }

  /**
   * Runs once from the constructor. Each line reads provider fields set by earlier lines, so the
   * three parent adapters must come first. queuePresenterImpl must follow all three scoped
   * interactors, or its factory would receive null providers.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final QueueModule queueModule, final AppComponent appComponent){

    this.interactorRunnerProvider = new QueueInteractorRunnerProvider(appComponent);
    this.dispatcherProvider = new QueueDispatcherProvider(appComponent);
    this.okHttpClientManagerProvider = new QueueOkHttpClientManagerProvider(appComponent);
    this.updateTaskInteractorImpl = UpdateTaskInteractorImpl_Factory.create(interactorRunnerProvider, dispatcherProvider, okHttpClientManagerProvider);
    // DoubleCheck keeps the first UpdateTaskInteractor returned via UpdateTaskInteractorFactory,
    // so the presenter and any later get() on this component share it.
    this.updateTaskInteractor = DoubleCheck.provider(UpdateTaskInteractorFactory.create(queueModule,
        updateTaskInteractorImpl));
    this.updateTaskPriorityInteractorImpl = UpdateTaskPriorityInteractorImpl_Factory.create(interactorRunnerProvider, dispatcherProvider, okHttpClientManagerProvider);
    // Bound through QueueTaskPriorityInteractorFactory. The Impl factory takes the same three inputs
    // as the other two interactors.
    this.updateTaskPriorityInteractor = DoubleCheck.provider(QueueTaskPriorityInteractorFactory.create(queueModule,
        updateTaskPriorityInteractorImpl));
    this.rejectTaskInteractorImpl = RejectTaskInteractorImpl_Factory.create(interactorRunnerProvider, dispatcherProvider, okHttpClientManagerProvider);
    // Rejection follows the same two-step pattern: a concrete-class provider, then a DoubleCheck
    // wrapper through the module's factory.
    this.rejectTaskInteractor = DoubleCheck.provider(RejectTaskInteractorFactory.create(queueModule,
        rejectTaskInteractorImpl));
    // Receives the scoped interface providers, not the concrete-class ones, so the presenter is
    // built with the cached interactors.
    this.queuePresenterImpl = QueuePresenterImpl_Factory.create(updateTaskInteractor, updateTaskPriorityInteractor, rejectTaskInteractor);
    this.queuePresenter = DoubleCheck.provider(QueuePresenterProvider.create(queueModule, queuePresenterImpl));
  }

  /**
   * queuePresenter is a DoubleCheck provider, so every fragment injected by one component gets the
   * same presenter.
   */
  private QueueFragment injectQueueFragment(QueueFragment instance) {
    QueuePresenterInjector.setQueuePresenter(instance, queuePresenter.get());
    return instance;
  }

  @Override
  public void inject(QueueFragment fragment) {
    injectQueueFragment(fragment);
  }

  public static final class QueueComponentBuilder {
    private QueueModule queueModule;

    private AppComponent appComponent;

    private QueueComponentBuilder() {
    }

    public QueueComponentBuilder setQueueModule(QueueModule queueModule) {
      this.queueModule = Preconditions.checkNotNull(queueModule);
      return this;
    }

    public QueueComponentBuilder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * QueueModule falls back to a new instance; AppComponent does not and is passed to
     * checkBuilderRequirement. Example: builder().setAppComponent(c).build() uses c and a fresh
     * QueueModule.
     */
    public QueueFragmentInjector build() {
      if (queueModule == null) {
        this.queueModule = new QueueModule();
      }

      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new QueueComponentImpl(queueModule, appComponent);
    }
  }

  /**
   * Calls getInteractorRunner() on the parent at each get() and checks the result with
   * checkNotNull before returning it. All three interactor factories share this one adapter.
   */
  private static class QueueInteractorRunnerProvider implements Provider<InteractorRunner> {
    private final AppComponent component;

    QueueInteractorRunnerProvider(AppComponent component) {
      this.component = component;
    }

    @Override
    public InteractorRunner get() {
      InteractorRunner provided = component.getInteractorRunner();
      Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable component method");
      return provided;
    }
  }

  /**
   * Reads getMainThreadDispatcher() on every get(); it is the only Dispatcher source in this
   * graph.
   */
  private static class QueueDispatcherProvider implements Provider<Dispatcher> {
    private final AppComponent component;

    QueueDispatcherProvider(AppComponent component) {
      this.component = component;
    }

    @Override
    public Dispatcher get() {
      Dispatcher provided = component.getMainThreadDispatcher();
      Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable component method");
      return provided;
    }
  }

  /**
   * Adapter for getOkHttpClientManager(), checked with checkNotNull on each get() like the other
   * two adapters.
   */
  private static class QueueOkHttpClientManagerProvider implements Provider<OkHttpClientManager> {
    private final AppComponent component;

    QueueOkHttpClientManagerProvider(AppComponent component) {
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

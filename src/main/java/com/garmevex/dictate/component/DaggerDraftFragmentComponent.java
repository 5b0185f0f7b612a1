/*
 * Builds and injects the DraftPresenter for DraftFragment. It uses two modules. TaskPriorityModule
 * supplies the update-priority interactor, the delete-queue interactor and the presenter itself.
 * RecordingMixerModule supplies a RecordingMixerInteractorBuilder made from the runner and
 * dispatcher alone. The three AppComponent adapters feed these bindings, DoubleCheck caches each
 * module result, and DraftPresenterImpl receives all three cached objects. The Builder creates
 * either module if it was not set and requires an AppComponent, and nothing is fetched from
 * AppComponent until inject requests the presenter.
 */
package com.garmevex.dictate.component;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import com.garmevex.dictate.di.module.DraftPresenterFactory;
import com.garmevex.dictate.di.module.DeleteTaskQueueInteractorFactory;
import com.garmevex.dictate.di.module.RecordingMixerInteractorBuilderProvider;
import com.garmevex.dictate.di.module.RecordingMixerModule;
import com.garmevex.dictate.di.module.TaskPriorityInteractorDefaultFactory;
import com.garmevex.dictate.di.module.TaskPriorityModule;
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskQueueInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskQueueInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.DraftPresenter;
import com.garmevex.dictate.rules.presenter.DraftPresenterImpl;
import com.garmevex.dictate.rules.presenter.DraftPresenterImpl_Factory;
import com.garmevex.dictate.ui.fragment.DraftFragment;
import com.garmevex.dictate.ui.fragment.DraftPresenterInjector;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;

public final class DaggerDraftFragmentComponent implements DraftFragmentInjector {
  private Provider<InteractorRunner> interactorRunnerProvider;

  private Provider<Dispatcher> dispatcherProvider;

  private Provider<OkHttpClientManager> okHttpClientManagerProvider;

  private Provider<UpdateTaskPriorityInteractorImpl> updateTaskPriorityInteractorImplProvider;

  private Provider<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider;

  /**
   * Unlike the interactor bindings, this one has no impl factory in front of it.
   * RecordingMixerModule builds it directly from the runner and dispatcher providers.
   */
  private Provider<RecordingMixerInteractorBuilder> recordingMixerInteractorBuilderProvider;

  private Provider<DeleteTaskQueueInteractorImpl> deleteTaskQueueInteractorImplProvider;

  private Provider<DeleteTaskQueueInteractor> deleteTaskQueueInteractorProvider;

  private Provider<DraftPresenterImpl> draftPresenterImplProvider;

  private Provider<DraftPresenter> draftPresenterProvider;

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Each create call reads the provider fields when it runs. The adapters must therefore be
   * assigned first, and the three cached providers before the presenter factory, or a null
   * provider would be captured.
   */
  private void initialize(final TaskPriorityModule taskPriorityModuleParam,
      final RecordingMixerModule recordingMixerModuleParam, final AppComponent appComponentParam) {

    this.interactorRunnerProvider = new InteractorRunnerProvider(appComponentParam);
    this.dispatcherProvider = new DispatcherProvider(appComponentParam);
    this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponentParam);

    // This is the only factory here that receives okHttpClientManagerProvider. The mixer builder
    // and the delete-queue interactor get only the runner and the dispatcher.
    this.updateTaskPriorityInteractorImplProvider = UpdateTaskPriorityInteractorImpl_Factory.create(interactorRunnerProvider, dispatcherProvider, okHttpClientManagerProvider);

    this.updateTaskPriorityInteractorProvider = DoubleCheck.provider(TaskPriorityInteractorDefaultFactory.create(taskPriorityModuleParam, updateTaskPriorityInteractorImplProvider));

    // The builder is cached per component like the interactors, so every get returns the same
    // builder instance.
    this.recordingMixerInteractorBuilderProvider = DoubleCheck.provider(RecordingMixerInteractorBuilderProvider.create(recordingMixerModuleParam, interactorRunnerProvider, dispatcherProvider));

    this.deleteTaskQueueInteractorImplProvider = DeleteTaskQueueInteractorImpl_Factory.create(interactorRunnerProvider, dispatcherProvider);

    // The delete-queue binding comes from TaskPriorityModule, so a module passed through the
    // Builder changes this binding as well as the priority interactor and the presenter.
    this.deleteTaskQueueInteractorProvider = DoubleCheck.provider(DeleteTaskQueueInteractorFactory.create(taskPriorityModuleParam, deleteTaskQueueInteractorImplProvider));

    // The presenter factory takes the three DoubleCheck providers, so the presenter receives the
    // cached instances rather than fresh ones.
    this.draftPresenterImplProvider = DraftPresenterImpl_Factory.create(updateTaskPriorityInteractorProvider, recordingMixerInteractorBuilderProvider, deleteTaskQueueInteractorProvider);

    this.draftPresenterProvider = DoubleCheck.provider(DraftPresenterFactory.create(taskPriorityModuleParam, draftPresenterImplProvider));
  }

  @Override
  public void inject(DraftFragment draftFragment) {
    injectDraftFragment(draftFragment);
  }

  private DraftFragment injectDraftFragment(DraftFragment instance) {
    // The imported ui.fragment DraftPresenterInjector stores the presenter into the fragment
    // through its static helper. The first call runs the whole chain, and later calls through this
    // component reuse the cached presenter.
    DraftPresenterInjector.setDraftPresenter(instance, draftPresenterProvider.get());
    return instance;
  }

  private DaggerDraftFragmentComponent(Builder builder) {

    initialize(builder.taskPriorityModule, builder.recordingMixerModule, builder.appComponent);

  }

  public static final class Builder {
    private TaskPriorityModule taskPriorityModule;

    private RecordingMixerModule recordingMixerModule;

    private AppComponent appComponent;

    private Builder() {
    }

    /**
     * Either module left unset is replaced by a new instance. appComponent has no default and is
     * checked only after both defaults are filled in.
     */
    public DraftFragmentInjector build() {
      if (taskPriorityModule == null) {
        this.taskPriorityModule = new TaskPriorityModule();
      }
      if (recordingMixerModule == null) {
        this.recordingMixerModule = new RecordingMixerModule();
      }
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerDraftFragmentComponent(this);
    }

    public Builder taskPriorityModule(TaskPriorityModule taskPriorityModule) {
      this.taskPriorityModule = Preconditions.checkNotNull(taskPriorityModule);
      return this;
    }

    public Builder recordingMixerModule(RecordingMixerModule recordingMixerModule) {
      this.recordingMixerModule = Preconditions.checkNotNull(recordingMixerModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  /**
   * The adapter forwards to AppComponent on each get and keeps nothing, so caching lives only in
   * the DoubleCheck wrappers.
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
      // The mixer builder and the delete-queue interactor depend on just two AppComponent values:
      // the runner and the dispatcher returned here.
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

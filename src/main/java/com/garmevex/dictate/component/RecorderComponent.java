/*
 * Builds the recording object graph and injects it into two services, RecorderService and
 * ResetMixTaskService. initialize first wires pass-through providers for the dispatcher, the
 * interactor runner and the HTTP client manager from AppComponent. It then wires eight interactor
 * implementations and a recording-mixer builder, each cached through its module, and finally a
 * presenter that takes the dispatcher plus all nine cached dependencies. The mixer builder's
 * cached provider feeds both the presenter factory and ResetMixTaskService. Unlike the other
 * components here, it keeps AppComponent as a field, because RecorderService injection reads the
 * dispatcher from it directly.
 */
package com.garmevex.dictate.component;

import com.garmevex.dictate.di.module.CreateTaskQueueInteractorFactory;
import com.garmevex.dictate.di.module.RecorderDeleteTaskQueueInteractorFactory;
import com.garmevex.dictate.di.module.FinishLayerInteractorFactory;
import com.garmevex.dictate.di.module.InsertLayerInteractorFactory;
import com.garmevex.dictate.di.module.RecorderModule;
import com.garmevex.dictate.di.module.RecorderPresenterFactory;
import com.garmevex.dictate.di.module.RecordingMixerInteractorBuilderProvider;
import com.garmevex.dictate.di.module.RecordingMixerModule;
import com.garmevex.dictate.di.module.SaveDraftTaskQueueInteractorFactory;
import com.garmevex.dictate.di.module.SubjectHistoryInteractorFactory;
import com.garmevex.dictate.di.module.RecorderUpdateTaskQueueInteractorFactory;
import com.garmevex.dictate.di.module.RecorderUpdateSubjectInteractorFactory;
import com.garmevex.dictate.rules.domain.interactor.CreateTaskQueueInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskQueueInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.FinishLayerInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.InsertLayerInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.SaveDraftTaskQueueInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.SubjectHistoryInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.UpdateSubjectInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskQueueInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.RecorderPresenter;
import com.garmevex.dictate.rules.presenter.RecorderPresenterImpl_Factory;
import com.garmevex.dictate.service.taskQueueBuilder.RecorderService;
import com.garmevex.dictate.service.taskQueueBuilder.RecorderServiceInjector;
import com.garmevex.dictate.service.taskQueueBuilder.ResetMixTaskService;
import com.garmevex.dictate.service.taskQueueBuilder.ResetMixTaskServiceInjector;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;

/**
 * One inject overload per service; both overloads only read providers that initialize has already
 * set.
 */
public final class RecorderComponent implements TaskQueueServiceInjector {
  private Provider<com.garmevex.dictate.rules.domain.interactor.CreateTaskQueueInteractor>
      createTaskQueueInteractorProvider;

  private Provider<com.garmevex.dictate.rules.domain.interactor.UpdateTaskQueueInteractor>
      updateTaskQueueInteractorProvider;

  private Provider<com.garmevex.dictate.rules.domain.interactor.SaveDraftTaskQueueInteractor>
      saveDraftTaskQueueInteractorProvider;

  private Provider<com.garmevex.dictate.rules.domain.interactor.DeleteTaskQueueInteractor>
      deleteTaskQueueInteractorProvider;

  private Provider<com.garmevex.dictate.rules.domain.interactor.InsertLayerInteractor>
      insertLayerInteractorProvider;

  private Provider<com.garmevex.dictate.rules.domain.interactor.FinishLayerInteractor>
      finishLayerInteractorProvider;

  /**
   * Bound through RecordingMixerModule (the parameter named appModule) rather than RecorderModule,
   * and handed both to the presenter factory and to ResetMixTaskService.
   */
  private Provider<com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder>
      recordingMixerInteractorBuilderProvider;

  private Provider<com.garmevex.dictate.rules.domain.interactor.UpdateSubjectInteractor>
      updateSubjectInteractorProvider;

  private Provider<com.garmevex.dictate.rules.domain.interactor.SubjectHistoryInteractor>
      subjectHistoryInteractorProvider;

  private Provider<RecorderPresenter> recorderPresenterProvider;

  /**
   * The only field assigned outside initialize. It is kept for injectRecorderService, which calls
   * getMainThreadDispatcher() on it rather than going through dispatcherProvider.
   */
  private final AppComponent appComponent;

  private Provider<com.garmevex.dictate.rules.domain.interactor.CreateTaskQueueInteractorImpl>
      createTaskQueueInteractorImplProvider;

  private Provider<com.garmevex.dictate.rules.domain.interactor.UpdateTaskQueueInteractorImpl>
      updateTaskQueueInteractorImplProvider;

  private Provider<com.garmevex.dictate.rules.domain.interactor.SaveDraftTaskQueueInteractorImpl>
      saveDraftTaskQueueInteractorImplProvider;

  private Provider<com.garmevex.dictate.rules.domain.interactor.DeleteTaskQueueInteractorImpl>
      deleteTaskQueueInteractorImplProvider;

  private Provider<com.garmevex.dictate.rules.domain.interactor.InsertLayerInteractorImpl>
      insertLayerInteractorImplProvider;

  private Provider<com.garmevex.dictate.rules.domain.interactor.FinishLayerInteractorImpl>
      finishLayerInteractorImplProvider;

  private Provider<com.garmevex.dictate.rules.domain.interactor.UpdateSubjectInteractorImpl>
      updateSubjectInteractorImplProvider;

  private Provider<com.garmevex.dictate.rules.domain.interactor.SubjectHistoryInteractorImpl>
      subjectHistoryInteractorImplProvider;

  private Provider<com.garmevex.dictate.rules.presenter.RecorderPresenterImpl>
      recorderPresenterImplProvider;

  /**
   * Pass-through providers created in initialize; each get() calls AppComponent again, with no
   * caching at this level.
   */
  private Provider<async.executor.InteractorRunner> interactorRunnerProvider;

  private Provider<OkHttpClientManager> okHttpClientManagerProvider;

  private Provider<async.executor.Dispatcher> dispatcherProvider;

  /**
   * Parameter names do not follow their types: appModule is the RecordingMixerModule and
   * taskQueueModule is the RecorderModule, and the same pairing holds in initialize and in the
   * Builder. appComponent is stored before initialize runs.
   */
  private RecorderComponent(
      RecordingMixerModule appModule, RecorderModule taskQueueModule, AppComponent appComponent1) {
    this.appComponent = appComponent1;
    initialize(appModule, taskQueueModule, appComponent1);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters because each factory receives the provider fields' current values, and a field
   * passed before its assignment would be null. okHttpClientManagerProvider is created only just
   * before the first factory that takes it, UpdateTaskQueueInteractorImpl_Factory. That is enough
   * because the create-task chain above it takes only the runner and the dispatcher.
   */
  @SuppressWarnings("unchecked")
  private void initialize(
      final RecordingMixerModule appModule,
      final RecorderModule taskQueueModule,
      final AppComponent appComponent1) {
    this.dispatcherProvider = new DispatcherProvider(appComponent1);
    this.interactorRunnerProvider = new InteractorRunnerProvider(appComponent1);
    // Six of the eight interactor implementations take only the runner and the dispatcher; the
    // update-task-queue and subject-history ones also take the HTTP client manager.
    this.createTaskQueueInteractorImplProvider =
        CreateTaskQueueInteractorImpl_Factory.create(
            RecorderComponent.this.interactorRunnerProvider, RecorderComponent.this.dispatcherProvider);
    // Each interface provider wraps a module factory in DoubleCheck, so the first get() produces
    // one instance per component and later calls return it; the Impl providers underneath are not
    // wrapped.
    this.createTaskQueueInteractorProvider =
        DoubleCheck.provider(
            CreateTaskQueueInteractorFactory.create(
                taskQueueModule, RecorderComponent.this.createTaskQueueInteractorImplProvider));
    this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponent1);
    this.updateTaskQueueInteractorImplProvider =
        UpdateTaskQueueInteractorImpl_Factory.create(
            RecorderComponent.this.interactorRunnerProvider,
            RecorderComponent.this.dispatcherProvider,
            RecorderComponent.this.okHttpClientManagerProvider);
    this.updateTaskQueueInteractorProvider =
        DoubleCheck.provider(
            RecorderUpdateTaskQueueInteractorFactory.create(
                taskQueueModule, RecorderComponent.this.updateTaskQueueInteractorImplProvider));
    this.saveDraftTaskQueueInteractorImplProvider =
        SaveDraftTaskQueueInteractorImpl_Factory.create(
            RecorderComponent.this.interactorRunnerProvider, RecorderComponent.this.dispatcherProvider);
    this.saveDraftTaskQueueInteractorProvider =
        DoubleCheck.provider(
            SaveDraftTaskQueueInteractorFactory.create(
                taskQueueModule, RecorderComponent.this.saveDraftTaskQueueInteractorImplProvider));
    this.deleteTaskQueueInteractorImplProvider =
        DeleteTaskQueueInteractorImpl_Factory.create(
            RecorderComponent.this.interactorRunnerProvider, RecorderComponent.this.dispatcherProvider);
    this.deleteTaskQueueInteractorProvider =
        DoubleCheck.provider(
            RecorderDeleteTaskQueueInteractorFactory.create(
                taskQueueModule, RecorderComponent.this.deleteTaskQueueInteractorImplProvider));
    this.insertLayerInteractorImplProvider =
        InsertLayerInteractorImpl_Factory.create(
            RecorderComponent.this.interactorRunnerProvider, RecorderComponent.this.dispatcherProvider);
    this.insertLayerInteractorProvider =
        DoubleCheck.provider(
            InsertLayerInteractorFactory.create(
                taskQueueModule, RecorderComponent.this.insertLayerInteractorImplProvider));
    this.finishLayerInteractorImplProvider =
        FinishLayerInteractorImpl_Factory.create(
            RecorderComponent.this.interactorRunnerProvider, RecorderComponent.this.dispatcherProvider);
    this.finishLayerInteractorProvider =
        DoubleCheck.provider(
            FinishLayerInteractorFactory.create(
                taskQueueModule, RecorderComponent.this.finishLayerInteractorImplProvider));
    // No separate Impl provider here: the module factory itself receives the runner and dispatcher
    // providers, and its result is cached, so the presenter chain and ResetMixTaskService share
    // the provider that yields one builder.
    this.recordingMixerInteractorBuilderProvider =
        DoubleCheck.provider(
            RecordingMixerInteractorBuilderProvider.create(
                appModule, interactorRunnerProvider, RecorderComponent.this.dispatcherProvider));
    this.updateSubjectInteractorImplProvider =
        UpdateSubjectInteractorImpl_Factory.create(
            RecorderComponent.this.interactorRunnerProvider, RecorderComponent.this.dispatcherProvider);
    this.updateSubjectInteractorProvider =
        DoubleCheck.provider(
            RecorderUpdateSubjectInteractorFactory.create(
                taskQueueModule, RecorderComponent.this.updateSubjectInteractorImplProvider));
    this.subjectHistoryInteractorImplProvider =
        SubjectHistoryInteractorImpl_Factory.create(
            RecorderComponent.this.interactorRunnerProvider,
            RecorderComponent.this.dispatcherProvider,
            RecorderComponent.this.okHttpClientManagerProvider);
    this.subjectHistoryInteractorProvider =
        DoubleCheck.provider(
            SubjectHistoryInteractorFactory.create(
                taskQueueModule, RecorderComponent.this.subjectHistoryInteractorImplProvider));
    // Must come after every interactor provider above, since it captures all of them. It receives
    // ten providers: the dispatcher, then the nine cached interactors and the mixer builder, all
    // of them the module-bound ones rather than the Impl providers.
    this.recorderPresenterImplProvider =
        RecorderPresenterImpl_Factory.create(
            RecorderComponent.this.dispatcherProvider,
            RecorderComponent.this.createTaskQueueInteractorProvider,
            RecorderComponent.this.updateTaskQueueInteractorProvider,
            RecorderComponent.this.saveDraftTaskQueueInteractorProvider,
            RecorderComponent.this.deleteTaskQueueInteractorProvider,
            RecorderComponent.this.insertLayerInteractorProvider,
            RecorderComponent.this.finishLayerInteractorProvider,
            RecorderComponent.this.recordingMixerInteractorBuilderProvider,
            RecorderComponent.this.updateSubjectInteractorProvider,
            RecorderComponent.this.subjectHistoryInteractorProvider);
    // The presenter is cached too, so repeated RecorderService injections on the same component
    // receive one presenter instance.
    this.recorderPresenterProvider =
        DoubleCheck.provider(
            RecorderPresenterFactory.create(
                taskQueueModule, RecorderComponent.this.recorderPresenterImplProvider));
  }

  /**
   * The presenter goes in first, and its get() builds the whole interactor chain on the first
   * injection; the dispatcher is injected second as the service's helper.
   */
  private RecorderService injectRecorderService(RecorderService instance) {
    RecorderServiceInjector.injectRecorderPresenter(
        instance, recorderPresenterProvider.get());
    // Passes the same appComponent.getMainThreadDispatcher() value that DispatcherProvider
    // supplies. A null return fails checkNotNull with the message below instead of being injected.
    RecorderServiceInjector.injectRecorderHelper(
        instance,
        Preconditions.checkNotNull(
            appComponent.getMainThreadDispatcher(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Injects only the mixer builder and never goes through recorderPresenterProvider, so injecting
   * a ResetMixTaskService does not construct the presenter or the task-queue interactors.
   */
  private ResetMixTaskService injectResetMixTaskService(
      ResetMixTaskService instance) {
    ResetMixTaskServiceInjector.injectRecordingMixerInteractorBuilder(
        instance, recordingMixerInteractorBuilderProvider.get());
    return instance;
  }

  /**
   * Overloads are chosen at compile time by the argument's declared type; each forwards to the
   * matching private method and discards its return value.
   */
  @Override
  public void inject(ResetMixTaskService resetMixTaskService) {
    injectResetMixTaskService(resetMixTaskService);
  }

  @Override
  public void inject(RecorderService recorderService) {
    injectRecorderService(recorderService);
  }

  /**
   * Supplies async.executor.Dispatcher by calling appComponent.getMainThreadDispatcher() on each get(). A null
   * result is rejected by checkNotNull before it can reach an interactor.
   */
  private static class DispatcherProvider implements Provider<async.executor.Dispatcher> {
    private final AppComponent appComponent;

    DispatcherProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public async.executor.Dispatcher get() {
      return Preconditions.checkNotNull(
          appComponent.getMainThreadDispatcher(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Follows the same pattern as DispatcherProvider but reads getOkHttpClientManager(); only the
   * update-task-queue and subject-history implementations receive it.
   */
  private static class OkHttpClientManagerProvider implements Provider<OkHttpClientManager> {
    private final AppComponent appComponent;

    OkHttpClientManagerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public OkHttpClientManager get() {
      return Preconditions.checkNotNull(
          appComponent.getOkHttpClientManager(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Supplies async.executor.InteractorRunner from appComponent.getInteractorRunner() on each get() and rejects null.
   */
  private static class InteractorRunnerProvider implements Provider<async.executor.InteractorRunner> {
    private final AppComponent appComponent;

    InteractorRunnerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public async.executor.InteractorRunner get() {
      return Preconditions.checkNotNull(
          appComponent.getInteractorRunner(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Both modules are optional and default in build(); only appComponent has no default.
   */
  public static final class Builder {
    private RecordingMixerModule appModule;

    private RecorderModule taskQueueModule;

    private AppComponent appComponent;

    private Builder() {}

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Example: builder().setAppComponent(app).build() creates a new RecordingMixerModule and a new
     * RecorderModule, then applies checkBuilderRequirement to appComponent before constructing the
     * component. Calling setAppModule or setTaskQueueModule first replaces the matching default.
     */
    public TaskQueueServiceInjector build() {
      if (appModule == null) {
        this.appModule = new RecordingMixerModule();
      }
      if (taskQueueModule == null) {
        this.taskQueueModule = new RecorderModule();
      }
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new RecorderComponent(
          appModule, taskQueueModule, appComponent);
    }

    /**
     * Like the other setters, this rejects null, so a module set here is never replaced by the
     * default in build(); setters may be called in any order because only build() reads the
     * fields.
     */
    public Builder setAppModule(RecordingMixerModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder setTaskQueueModule(RecorderModule taskQueueModule) {
      this.taskQueueModule = Preconditions.checkNotNull(taskQueueModule);
      return this;
    }
  }
}

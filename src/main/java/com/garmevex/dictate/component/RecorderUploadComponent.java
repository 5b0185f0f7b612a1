/*
 * Builds the upload object graph and injects a presenter into RecorderUploadService. initialize
 * wires pass-through providers for the runner, the dispatcher and the HTTP client manager from
 * AppComponent, plus a cached NetworkHelper from UploadModule. An upload-interactor builder uses
 * all four of these, and an update-task-queue interactor uses the first three. The presenter takes
 * those two cached interactors, and inject() hands the cached presenter to the service. Unlike the
 * other builders, this one gives UploadModule no default.
 */
package com.garmevex.dictate.component;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import com.garmevex.dictate.di.module.NetworkHelperFactory;
import com.garmevex.dictate.di.module.RecorderUploadPresenterFactory;
import com.garmevex.dictate.di.module.RecordingUploadInteractorBuilderFactory;
import com.garmevex.dictate.di.module.UpdateTaskQueueInteractorFactory;
import com.garmevex.dictate.di.module.UploadModule;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskQueueInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskQueueInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.uploader.builder.RecordingUploadInteractorBuilder;
import com.garmevex.dictate.rules.domain.interactor.uploader.builder.RecordingUploadInteractorBuilderImpl;
import com.garmevex.dictate.rules.domain.interactor.uploader.builder.RecordingUploadInteractorBuilderImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.helper.NetworkHelper;
import com.garmevex.dictate.rules.presenter.RecorderUploadPresenter;
import com.garmevex.dictate.rules.presenter.RecorderUploadPresenterImpl;
import com.garmevex.dictate.rules.presenter.RecorderUploadPresenterImpl_Factory;
import com.garmevex.dictate.service.recorderUpload.RecorderUploadService;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;

public final class RecorderUploadComponent implements RecorderUploadServiceInjector {
  private Provider<RecorderUploadPresenter> recorderUploadPresenterProvider;

  private Provider<InteractorRunner> interactorRunnerProvider;

  private Provider<Dispatcher> dispatcherProvider;

  private Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * Cached per component; it comes from UploadModule with no other inputs, and only the
   * upload-interactor builder chain receives it.
   */
  private Provider<NetworkHelper> networkHelperProvider;

  private Provider<RecordingUploadInteractorBuilderImpl>
      recordingUploadInteractorBuilderImplProvider;

  private Provider<RecordingUploadInteractorBuilder> recordingUploadInteractorBuilderProvider;

  private Provider<UpdateTaskQueueInteractorImpl> updateTaskQueueInteractorImplProvider;

  private Provider<UpdateTaskQueueInteractor> updateTaskQueueInteractorProvider;

  private Provider<RecorderUploadPresenterImpl> recorderUploadPresenterImplProvider;

  /**
   * Reached only from build(), after both arguments have gone through checkBuilderRequirement; no
   * field keeps AppComponent, because only the pass-through providers use it.
   */
  private RecorderUploadComponent(UploadModule uploadModuleParam, AppComponent appComponent) {

    initialize(uploadModuleParam, appComponent);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final UploadModule uploadModuleParam, final AppComponent appComponent) {
    this.interactorRunnerProvider = new InteractorRunnerProvider(appComponent);
    this.dispatcherProvider = new DispatcherProvider(appComponent);
    this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponent);
    this.networkHelperProvider =
        DoubleCheck.provider(NetworkHelperFactory.create(uploadModuleParam));

    this.recordingUploadInteractorBuilderImplProvider =
        RecordingUploadInteractorBuilderImpl_Factory.create(
            interactorRunnerProvider,
            dispatcherProvider,
            okHttpClientManagerProvider,
            networkHelperProvider);
    // DoubleCheck gives one builder per component; the Impl provider beneath it is unwrapped and
    // reaches the presenter only through UploadModule.
    this.recordingUploadInteractorBuilderProvider =
        DoubleCheck.provider(
            RecordingUploadInteractorBuilderFactory.create(
                uploadModuleParam, recordingUploadInteractorBuilderImplProvider));

    this.updateTaskQueueInteractorImplProvider =
        UpdateTaskQueueInteractorImpl_Factory.create(
            interactorRunnerProvider, dispatcherProvider, okHttpClientManagerProvider);
    this.updateTaskQueueInteractorProvider =
        DoubleCheck.provider(
            UpdateTaskQueueInteractorFactory.create(
                uploadModuleParam, updateTaskQueueInteractorImplProvider));

    // Receives the two cached, module-bound providers rather than the Impl ones, so the presenter
    // works with the same builder and interactor instances that this component caches.
    this.recorderUploadPresenterImplProvider =
        RecorderUploadPresenterImpl_Factory.create(
            recordingUploadInteractorBuilderProvider, updateTaskQueueInteractorProvider);
    this.recorderUploadPresenterProvider =
        DoubleCheck.provider(
            RecorderUploadPresenterFactory.create(
                uploadModuleParam, recorderUploadPresenterImplProvider));
  }

  /**
   * The first injection triggers the whole presenter chain; later calls on the same component
   * inject that same presenter.
   */
  private RecorderUploadService injectRecorderUploadService(RecorderUploadService instance) {
    com.garmevex.dictate.service.recorderUpload.RecorderUploadServiceInjector.injectRecorderUploadPresenter(
        instance, recorderUploadPresenterProvider.get());
    return instance;
  }

  @Override
  public void inject(RecorderUploadService recorderUploadService) {
    injectRecorderUploadService(recorderUploadService);
  }

  /**
   * Each pass-through provider calls AppComponent again on every get(); a null return fails
   * checkNotNull with the message below instead of reaching a factory.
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

  private static class InteractorRunnerProvider implements Provider<InteractorRunner> {
    private final AppComponent appComponent;

    InteractorRunnerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public InteractorRunner get() {
      return Preconditions.checkNotNull(
          appComponent.getInteractorRunner(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class DispatcherProvider implements Provider<Dispatcher> {
    private final AppComponent appComponent;

    DispatcherProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Dispatcher get() {
      return Preconditions.checkNotNull(
          appComponent.getMainThreadDispatcher(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  public static final class Builder {
    private UploadModule uploadModule;

    private AppComponent appComponent;

    private Builder() {}

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public Builder setUploadModule(UploadModule uploadModule) {
      this.uploadModule = Preconditions.checkNotNull(uploadModule);
      return this;
    }

    /**
     * Unlike the other builders, uploadModule gets no default: checkBuilderRequirement is applied
     * to it as well as to appComponent. Example:
     * builder().setUploadModule(m).setAppComponent(app).build() constructs a component whose
     * NetworkHelper and interactor bindings all come from m.
     */
    public RecorderUploadServiceInjector build() {
      Preconditions.checkBuilderRequirement(uploadModule, UploadModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new RecorderUploadComponent(uploadModule, appComponent);
    }
  }
}

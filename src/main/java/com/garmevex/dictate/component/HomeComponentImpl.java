/*
 * Builds and holds the object graph that HomeActivity is injected from. HomeComponentBuilder
 * collects four modules, which fall back to new instances, plus an AppUpdateModule and an
 * AppComponent, which have no fallback. The private constructor runs initialize once. initialize
 * wires three adapters over AppComponent into interactor factories, and from those into
 * HomePresenterImpl. The presenter, interactors, mixer builder, navigator and token fetcher are
 * each wrapped in DoubleCheck, so one component instance hands out one object of each.
 * inject(HomeActivity) then reads those providers, calls two appModule factories and sets five
 * members on the activity.
 */
package com.garmevex.dictate.component;

import com.garmevex.dictate.navigation.TaskNavigator;
import com.garmevex.dictate.di.module.AppUpdateModule;
import com.garmevex.dictate.di.module.CheckInvalidUploadInteractorProvider;
import com.garmevex.dictate.di.module.CheckInvalidUploadModule;
import com.garmevex.dictate.di.module.ExecutorFactory;
import com.garmevex.dictate.di.module.HomePresenterFactory;
import com.garmevex.dictate.di.module.InvalidateUserInteractorFactory;
import com.garmevex.dictate.di.module.MainModule;
import com.garmevex.dictate.di.module.PushNotificationServiceFactory;
import com.garmevex.dictate.di.module.MainRouterFactory;
import com.garmevex.dictate.di.module.RecordingMixerInteractorBuilderProvider;
import com.garmevex.dictate.di.module.RecordingMixerModule;
import com.garmevex.dictate.di.module.ServiceFactory;
import com.garmevex.dictate.di.module.SyncInteractorFactory;
import com.garmevex.dictate.di.module.UpdateTaskInteractorProvider;
import com.garmevex.dictate.di.module.UpdateTaskModule;
import com.garmevex.dictate.rules.domain.interactor.CheckInvalidUploadInteractor;
import com.garmevex.dictate.rules.domain.interactor.CheckInvalidUploadInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.CheckInvalidUploadInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.InvalidateUserInteractor;
import com.garmevex.dictate.rules.domain.interactor.InvalidateUserInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.InvalidateUserInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.SyncInteractor;
import com.garmevex.dictate.rules.domain.interactor.SyncInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.SyncInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.HomePresenter;
import com.garmevex.dictate.rules.presenter.HomePresenterImpl;
import com.garmevex.dictate.rules.presenter.HomePresenterImpl_Factory;
import com.garmevex.dictate.service.pushNotification.FirebaseTokenFetcher;
import com.garmevex.dictate.ui.activity.HomeActivity;
import com.garmevex.dictate.ui.activity.HomeActivityInjector;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;

public final class HomeComponentImpl implements HomeComponent {
  /**
   * Kept as a field because injectHomeActivity passes it to ServiceFactory and ExecutorFactory on
   * every inject call. The other modules are only read inside initialize and are not stored.
   */
  private final AppUpdateModule appModule;

  private Provider<async.executor.InteractorRunner> interactorRunnerProvider;

  private Provider<async.executor.Dispatcher> dispatcherProvider;

  private Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * Provider of the concrete class. syncInteractor below wraps it through the module's
   * SyncInteractorFactory in DoubleCheck, and only that wrapped provider reaches the presenter.
   */
  private Provider<SyncInteractorImpl> syncInteractorImpl;

  private Provider<SyncInteractor> syncInteractor;

  private Provider<CheckInvalidUploadInteractorImpl> checkInvalidUploadInteractorImpl;

  private Provider<CheckInvalidUploadInteractor> checkInvalidUploadInteractor;

  private Provider<InvalidateUserInteractorImpl> invalidateUserInteractorImpl;

  private Provider<InvalidateUserInteractor> invalidateUserInteractor;

  private Provider<RecordingMixerInteractorBuilder> recordingMixerInteractorBuilder;

  private Provider<HomePresenterImpl> homePresenterImpl;

  private Provider<HomePresenter> homePresenter;

  private Provider<TaskNavigator> taskNavigatorProvider;

  private Provider<FirebaseTokenFetcher> firebaseTokenFetcherProvider;

  private Provider<UpdateTaskInteractorImpl> updateTaskInteractorImpl;

  /**
   * Private, so instances come only from HomeComponentBuilder.build(), which has already filled in
   * any missing default modules before calling it.
   */
  private HomeComponentImpl(
      MainModule homeModule,
      UpdateTaskModule updateTaskModule,
      CheckInvalidUploadModule checkUploadModule,
      RecordingMixerModule recordingModule,
      AppUpdateModule appModule,
      AppComponent appComponent) {

    this.appModule = appModule;
    initialize(homeModule, updateTaskModule, checkUploadModule, recordingModule, appModule, appComponent);

  }

  public static HomeComponentBuilder builder() {
    return new HomeComponentBuilder();
  }

  /**
   * Statement order matters because each factory call receives provider fields assigned by earlier
   * lines in this method. Moving a line above one of its inputs would pass a null provider into
   * that factory. The DoubleCheck wrappers defer building until their first get(), which in this
   * class happens inside inject.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final MainModule homeModule,
      final UpdateTaskModule updateTaskModule, final CheckInvalidUploadModule checkUploadModule,
      final RecordingMixerModule recordingModule,
      final AppUpdateModule appModule, final AppComponent appComponent){

    // These three providers do not cache. Each get() asks appComponent again, so whether those
    // objects are shared is decided by the parent component.
    this.interactorRunnerProvider = new HomeInteractorRunnerProvider(appComponent);
    this.dispatcherProvider = new HomeDispatcherProvider(appComponent);
    this.okHttpClientManagerProvider = new HomeOkHttpClientManagerProvider(appComponent);
    // The sync, upload-check, invalidate-user and update-task factories all take the same three
    // parent-backed providers. Only the mixer builder takes two, with no OkHttpClientManager.
    this.syncInteractorImpl = SyncInteractorImpl_Factory.create(interactorRunnerProvider, dispatcherProvider, okHttpClientManagerProvider);
    // DoubleCheck keeps the first SyncInteractor that the module factory returns, so the presenter
    // and every later get() on this component share that one object.
    this.syncInteractor = DoubleCheck.provider(SyncInteractorFactory.create(homeModule, syncInteractorImpl));
    this.checkInvalidUploadInteractorImpl = CheckInvalidUploadInteractorImpl_Factory.create(interactorRunnerProvider, dispatcherProvider, okHttpClientManagerProvider);
    this.checkInvalidUploadInteractor = DoubleCheck.provider(CheckInvalidUploadInteractorProvider.create(checkUploadModule,
        checkInvalidUploadInteractorImpl));
    this.invalidateUserInteractorImpl = InvalidateUserInteractorImpl_Factory.create(interactorRunnerProvider, dispatcherProvider, okHttpClientManagerProvider);
    this.invalidateUserInteractor = DoubleCheck.provider(InvalidateUserInteractorFactory.create(homeModule,
        invalidateUserInteractorImpl));
    // The mixer builder is handed the raw runner and dispatcher adapters directly, not a
    // concrete-class factory, and it is scoped like the interactors.
    this.recordingMixerInteractorBuilder = DoubleCheck.provider(RecordingMixerInteractorBuilderProvider.create(
        recordingModule, interactorRunnerProvider, dispatcherProvider));
    // Receives the four DoubleCheck providers rather than the concrete-class ones, so the
    // presenter is built with the cached interactors and mixer builder.
    this.homePresenterImpl = HomePresenterImpl_Factory.create(syncInteractor, checkInvalidUploadInteractor,
        invalidateUserInteractor, recordingMixerInteractorBuilder);
    this.homePresenter = DoubleCheck.provider(HomePresenterFactory.create(homeModule, homePresenterImpl));
    // The AppNavigator factory takes no arguments, so the navigator depends on nothing else in
    // this graph.
    this.taskNavigatorProvider =
        DoubleCheck.provider(
            MainRouterFactory.create(homeModule, com.garmevex.dictate.navigation.AppNavigatorFactory.getInstance()));

    // Built from homeModule alone; no other provider in this graph feeds the token fetcher.
    this.firebaseTokenFetcherProvider = DoubleCheck.provider(PushNotificationServiceFactory.create(homeModule));

    this.updateTaskInteractorImpl = UpdateTaskInteractorImpl_Factory.create(interactorRunnerProvider,dispatcherProvider,okHttpClientManagerProvider);

    // The scoped provider is built but not kept; nothing in this component injects it.
    DoubleCheck.provider(UpdateTaskInteractorProvider.create(updateTaskModule, updateTaskInteractorImpl));
  }

  /**
   * Sets five members in a fixed order. The presenter, navigator and token fetcher come from
   * DoubleCheck providers, so repeated inject calls on one component give the same three objects.
   * The manager and executor are requested from ServiceFactory and ExecutorFactory with appModule
   * on each call, and this component caches neither.
   */
  private HomeActivity injectHomeActivity(HomeActivity instance) {
    HomeActivityInjector.setPresenter(instance, homePresenter.get());
    HomeActivityInjector.setTaskNavigator(instance, taskNavigatorProvider.get());
    HomeActivityInjector.setManager(instance,
            ServiceFactory.provideService(appModule));

    HomeActivityInjector.setExecutor(instance,
            ExecutorFactory.provideExecutor(appModule));

    HomeActivityInjector.setFirebaseTokenFetcher(instance, firebaseTokenFetcherProvider.get());
    return instance;
  }

  /**
   * The activity is modified in place; the instance returned by injectHomeActivity is dropped
   * here.
   */
  @Override
  public void inject(HomeActivity activity) {
    injectHomeActivity(activity);
  }

  /**
   * Each setter stores the value returned by checkNotNull and returns this for chaining. Calling
   * the same setter twice keeps only the later value.
   */
  public static final class HomeComponentBuilder {
    private MainModule homeModule;

    private UpdateTaskModule updateTaskModule;

    private CheckInvalidUploadModule checkUploadModule;

    private RecordingMixerModule recordingModule;

    private AppUpdateModule appModule;

    private AppComponent appComponent;

    private HomeComponentBuilder() {
    }

    public HomeComponentBuilder setHomeModule(MainModule homeModule) {
      this.homeModule = Preconditions.checkNotNull(homeModule);
      return this;
    }

    public HomeComponentBuilder setUpdateTaskModule(UpdateTaskModule updateTaskModule) {
      this.updateTaskModule = Preconditions.checkNotNull(updateTaskModule);
      return this;
    }

    public HomeComponentBuilder setCheckUploadModule(
        CheckInvalidUploadModule checkUploadModule) {
      this.checkUploadModule = Preconditions.checkNotNull(checkUploadModule);
      return this;
    }

    public HomeComponentBuilder setRecordingModule(RecordingMixerModule recordingModule) {
      this.recordingModule = Preconditions.checkNotNull(recordingModule);
      return this;
    }

    public HomeComponentBuilder setAppModule(AppUpdateModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public HomeComponentBuilder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * The four optional modules are filled with new default instances only when left unset.
     * AppUpdateModule and AppComponent get no fallback and are passed to checkBuilderRequirement
     * before construction. Example: builder().setAppModule(m).setAppComponent(c).build() yields a
     * component built from m, c and a fresh MainModule, UpdateTaskModule, CheckInvalidUploadModule
     * and RecordingMixerModule.
     */
    public HomeComponent build() {
      if (homeModule == null) {
        this.homeModule = new MainModule();
      }
      if (updateTaskModule == null) {
        this.updateTaskModule = new UpdateTaskModule();
      }
      if (checkUploadModule == null) {
        this.checkUploadModule = new CheckInvalidUploadModule();
      }
      if (recordingModule == null) {
        this.recordingModule = new RecordingMixerModule();
      }

      Preconditions.checkBuilderRequirement(appModule, AppUpdateModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new HomeComponentImpl(homeModule, updateTaskModule, checkUploadModule, recordingModule, appModule, appComponent);
    }
  }

  /**
   * Supplies the InteractorRunner from the parent's getInteractorRunner(). A null from the parent
   * fails at this get(), which runs when a dependent object is first built, not when the component is
   * created.
   */
  private static class HomeInteractorRunnerProvider implements Provider<async.executor.InteractorRunner> {
    private final AppComponent component;

    HomeInteractorRunnerProvider(AppComponent component) {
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
   * Reads getMainThreadDispatcher() from the parent on every get(). It is the only Dispatcher
   * source this component uses, so every interactor here and the mixer builder get that
   * dispatcher.
   */
  private static class HomeDispatcherProvider implements Provider<async.executor.Dispatcher> {
    private final AppComponent component;

    HomeDispatcherProvider(AppComponent component) {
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
   * Same adapter pattern for OkHttpClientManager: the result is checked with checkNotNull on each
   * get(). The sync, upload-check, invalidate-user and update-task factories consume it.
   */
  private static class HomeOkHttpClientManagerProvider implements Provider<OkHttpClientManager> {
    private final AppComponent component;

    HomeOkHttpClientManagerProvider(AppComponent component) {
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

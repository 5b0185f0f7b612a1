/*
 * Builds and holds the application-wide objects: one OkHttpClientManager, one InteractorRunner and
 * one Dispatcher. Each is created on first use and then cached for the life of the component. The
 * Builder collects the two modules, initialize turns them into cached providers, and the getters
 * and inject methods read from those providers. Each service inject method passes the same
 * OkHttpClientManager to that service's injector, so every injected service and every
 * getOkHttpClientManager caller shares one client manager. The three getters are how the
 * per-screen components reach these shared objects.
 */
package com.garmevex.dictate.component;

import com.garmevex.dictate.TproApplication;
import com.garmevex.dictate.di.module.MainThreadSchedulerFactory;
import com.garmevex.dictate.di.module.ExecutorModule;
import com.garmevex.dictate.di.module.OkHttpClientManagerProvider;
import com.garmevex.dictate.di.module.OkHttpClientModule;
import com.garmevex.dictate.di.module.BackgroundExecutorFactory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.service.backup.BackupTaskService;
import com.garmevex.dictate.service.backup.BackupTaskServiceInjector;
import com.garmevex.dictate.service.logs.CountLogsService;
import com.garmevex.dictate.service.logs.CountLogsServiceInjector;
import com.garmevex.dictate.service.logs.DeleteLogsService;
import com.garmevex.dictate.service.logs.DeleteLogsServiceInjector;
import com.garmevex.dictate.service.logs.DeviceInfoService;
import com.garmevex.dictate.service.logs.DeviceInfoServiceInjector;
import com.garmevex.dictate.service.logs.LogDatabaseService;
import com.garmevex.dictate.service.logs.LogDatabaseServiceInjector;
import com.garmevex.dictate.service.logs.LogFilesService;
import com.garmevex.dictate.service.logs.LogFilesServiceInjector;
import com.garmevex.dictate.service.logs.SendLogsService;
import com.garmevex.dictate.service.logs.SendLogsServiceInjector;
import com.garmevex.dictate.service.recorderUpload.DeleteLayersService;
import com.garmevex.dictate.service.recorderUpload.DeleteLayersServiceInjector;
import com.garmevex.dictate.service.websocket.MonitorWebSocketService;
import com.garmevex.dictate.service.websocket.MonitorWebSocketServiceInjector;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;
import async.executor.Dispatcher;
import lib.common.async.executor.DispatcherFactory;
import async.executor.InteractorRunner;
import lib.common.async.executor.InteractorRunnerFactory;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Wrapped in DoubleCheck, so the first get() builds the manager from the OkHttpClientModule and
   * every later get() returns that same object.
   */
  private Provider<OkHttpClientManager> okHttpClientManagerProvider;

  private Provider<Dispatcher> dispatcherProvider;

  private Provider<InteractorRunner> interactorRunnerProvider;

  /**
   * Private; instances come only from Builder.build, which has already defaulted or checked both
   * modules before initialize reads them.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The three providers do not depend on each other, so their order here does not matter. Both
   * executor providers read builder.executorModule, which build replaces with a default if it was
   * never set.
   */
  private void initialize(final Builder builder) {
    this.okHttpClientManagerProvider =
        DoubleCheck.provider(OkHttpClientManagerProvider.create(builder.okHttpClientModule));
    this.interactorRunnerProvider =
        DoubleCheck.provider(
            BackgroundExecutorFactory.create(builder.executorModule, InteractorRunnerFactory.create()));
    this.dispatcherProvider =
        DoubleCheck.provider(MainThreadSchedulerFactory.create(builder.executorModule, DispatcherFactory.create()));
  }

  /**
   * The nine inject methods below follow one pattern: fetch the cached manager, hand it to the
   * service's injector and return the same service object. Because the provider is cached,
   * injecting two services, or one service twice, gives them the same manager.
   */
  private BackupTaskService injectBackupTaskServiceMembers(BackupTaskService service) {
    BackupTaskServiceInjector.injectOkHttpClientManager(service, okHttpClientManagerProvider.get());
    return service;
  }

  private CountLogsService injectCountLogsServiceMembers(CountLogsService service) {
    CountLogsServiceInjector.injectOkHttpClientManager(service, okHttpClientManagerProvider.get());
    return service;
  }

  private DeleteLayersService injectDeleteLayersServiceMembers(DeleteLayersService service) {
    DeleteLayersServiceInjector.injectOkHttpClientManager(service, okHttpClientManagerProvider.get());
    return service;
  }

  private DeleteLogsService injectDeleteLogsServiceMembers(DeleteLogsService service) {
    DeleteLogsServiceInjector.injectOkHttpClientManager(service, okHttpClientManagerProvider.get());
    return service;
  }

  private DeviceInfoService injectDeviceInfoServiceMembers(DeviceInfoService service) {
    DeviceInfoServiceInjector.injectOkHttpClientManager(service, okHttpClientManagerProvider.get());
    return service;
  }

  private LogDatabaseService injectLogDatabaseServiceMembers(LogDatabaseService service) {
    LogDatabaseServiceInjector.injectOkHttpClientManager(service, okHttpClientManagerProvider.get());
    return service;
  }

  private LogFilesService injectLogFilesServiceMembers(LogFilesService service) {
    LogFilesServiceInjector.injectOkHttpClientManager(service, okHttpClientManagerProvider.get());
    return service;
  }

  /**
   * Same pattern as the others, but this injector's method is named setHttpClientManager rather
   * than injectOkHttpClientManager.
   */
  private MonitorWebSocketService injectMonitorWebSocketServiceMembers(
      MonitorWebSocketService service) {
    MonitorWebSocketServiceInjector.setHttpClientManager(
        service, okHttpClientManagerProvider.get());
    return service;
  }

  private SendLogsService injectSendLogsServiceMembers(SendLogsService service) {
    SendLogsServiceInjector.injectOkHttpClientManager(service, okHttpClientManagerProvider.get());
    return service;
  }

  @Override
  public Dispatcher getMainThreadDispatcher() {
    return dispatcherProvider.get();
  }

  @Override
  public InteractorRunner getInteractorRunner() {
    return interactorRunnerProvider.get();
  }

  @Override
  public OkHttpClientManager getOkHttpClientManager() {
    return okHttpClientManagerProvider.get();
  }

  @Override
  public void injectBackupTaskService(BackupTaskService service) {
    injectBackupTaskServiceMembers(service);
  }

  @Override
  public void injectCountLogsService(CountLogsService service) {
    injectCountLogsServiceMembers(service);
  }

  @Override
  public void injectDeleteLayersService(DeleteLayersService service) {
    injectDeleteLayersServiceMembers(service);
  }

  @Override
  public void injectDeleteLogsService(DeleteLogsService service) {
    injectDeleteLogsServiceMembers(service);
  }

  @Override
  public void injectDeviceInfoService(DeviceInfoService service) {
    injectDeviceInfoServiceMembers(service);
  }

  @Override
  public void injectLogDatabaseService(LogDatabaseService service) {
    injectLogDatabaseServiceMembers(service);
  }

  @Override
  public void injectLogFilesService(LogFilesService service) {
    injectLogFilesServiceMembers(service);
  }

  @Override
  public void injectMonitorWebSocketService(MonitorWebSocketService service) {
    injectMonitorWebSocketServiceMembers(service);
  }

  @Override
  public void injectSendLogsService(SendLogsService service) {
    injectSendLogsServiceMembers(service);
  }

  @Override
  public void injectTproApplication(TproApplication application) {}

  /**
   * Collects the modules for a component. Each call to build creates a new component, so two
   * builds from one Builder give two separate sets of cached objects.
   */
  public static final class Builder {
    private ExecutorModule executorModule;

    private OkHttpClientModule okHttpClientModule;

    private Builder() {}

    public AppComponent build() {
      // ExecutorModule is optional and defaults to a new instance. OkHttpClientModule has no
      // default; it is passed to checkBuilderRequirement rather than created.
      if (executorModule == null) {
        this.executorModule = new ExecutorModule();
      }
      Preconditions.checkBuilderRequirement(okHttpClientModule, OkHttpClientModule.class);
      return new DaggerAppComponent(this);
    }

    public Builder executorModule(ExecutorModule executorModule) {
      // Calling a setter again replaces the earlier module. The stored value is what
      // Preconditions.checkNotNull returns.
      this.executorModule = Preconditions.checkNotNull(executorModule);
      return this;
    }

    public Builder okHttpClientModule(OkHttpClientModule okHttpClientModule) {
      this.okHttpClientModule = Preconditions.checkNotNull(okHttpClientModule);
      return this;
    }
  }
}

/*
 * Builds the FirebaseInstanceIdPresenter and injects it into DictateFirebaseMessagingService.
 * initialize turns the AppComponent adapters into a FirebaseTokenInteractorImpl factory and wraps
 * FirebaseModule's interactor binding in DoubleCheck. It feeds that to
 * FirebaseInstanceIdPresenterImpl and wraps the module's presenter binding the same way. The
 * Builder creates a FirebaseModule if none was given and requires an AppComponent, and then the
 * private constructor runs initialize once.
 */
package com.garmevex.dictate.component;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import com.garmevex.dictate.di.module.FirebaseInstanceIdPresenterFactory;
import com.garmevex.dictate.di.module.FirebaseModule;
import com.garmevex.dictate.di.module.FirebaseTokenInteractorFactory;
import com.garmevex.dictate.rules.domain.interactor.FirebaseTokenInteractor;
import com.garmevex.dictate.rules.domain.interactor.FirebaseTokenInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.FirebaseTokenInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.FirebaseInstanceIdPresenter;
import com.garmevex.dictate.rules.presenter.FirebaseInstanceIdPresenterImpl;
import com.garmevex.dictate.rules.presenter.FirebaseInstanceIdPresenterImpl_Factory;
import com.garmevex.dictate.service.pushNotification.DictateFirebaseMessagingService;
import com.garmevex.dictate.service.pushNotification.DictateFirebaseMessagingServiceInjector;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;

/**
 * Wires DictateFirebaseMessagingService to a FirebaseInstanceIdPresenter. The token interactor
 * sends the token with the app's OkHttpClientManager, so three AppComponent adapters exist.
 */
public final class DaggerFirebaseMessagingComponent implements FirebaseMessagingServiceInjector {
  /**
   * The field is assigned once in initialize from the AppComponent given to the Builder, and is
   * null only before the constructor finishes.
   */
  private Provider<InteractorRunner> interactorRunnerProvider;

  private Provider<Dispatcher> dispatcherProvider;

  private Provider<OkHttpClientManager> okHttpClientManagerProvider;

  private Provider<FirebaseTokenInteractorImpl> firebaseTokenInteractorImplProvider;

  private Provider<FirebaseTokenInteractor> firebaseTokenInteractorProvider;

  private Provider<FirebaseInstanceIdPresenterImpl> firebaseInstanceIdPresenterImplProvider;

  private Provider<FirebaseInstanceIdPresenter> firebaseInstanceIdPresenterProvider;

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * The order matters because create reads each provider field when it is called. The adapters
   * therefore come before the token interactor factory, and the cached interactor before the
   * presenter factory.
   */
  private void initialize(final FirebaseModule firebaseModuleParam,
      final AppComponent appComponentParam) {

    this.interactorRunnerProvider = new InteractorRunnerProvider(appComponentParam);
    this.dispatcherProvider = new DispatcherProvider(appComponentParam);
    this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponentParam);

    // Takes the runner, dispatcher and client providers; nothing here reaches AppComponent until the
    // presenter is first requested.
    this.firebaseTokenInteractorImplProvider = FirebaseTokenInteractorImpl_Factory.create(interactorRunnerProvider, dispatcherProvider, okHttpClientManagerProvider);

    // DoubleCheck keeps the first interactor produced, so this component gives out a single
    // FirebaseTokenInteractor.
    this.firebaseTokenInteractorProvider = DoubleCheck.provider(FirebaseTokenInteractorFactory.create(firebaseModuleParam, firebaseTokenInteractorImplProvider));

    this.firebaseInstanceIdPresenterImplProvider = FirebaseInstanceIdPresenterImpl_Factory.create(firebaseTokenInteractorProvider);

    // The presenter is cached too, so injecting two service instances through the same component
    // gives both the same presenter.
    this.firebaseInstanceIdPresenterProvider = DoubleCheck.provider(FirebaseInstanceIdPresenterFactory.create(firebaseModuleParam, firebaseInstanceIdPresenterImplProvider));
  }

  @Override
  public void inject(DictateFirebaseMessagingService dictateFirebaseMessagingService) {
    injectFirebaseMessagingService(dictateFirebaseMessagingService);
  }

  private DictateFirebaseMessagingService injectFirebaseMessagingService(DictateFirebaseMessagingService instance) {
    // This get is where the chain first runs. The imported DictateFirebaseMessagingServiceInjector
    // then assigns the presenter into the service through its static helper.
    DictateFirebaseMessagingServiceInjector.injectFirebaseInstanceIdPresenter(instance, firebaseInstanceIdPresenterProvider.get());
    return instance;
  }

  private DaggerFirebaseMessagingComponent(Builder builder) {

    initialize(builder.firebaseModule, builder.appComponent);

  }

  public static final class Builder {
    private FirebaseModule firebaseModule;

    private AppComponent appComponent;

    private Builder() {
    }

    /**
     * Only appComponent is mandatory. It is checked after firebaseModule has been defaulted, and
     * the result is exposed only as FirebaseMessagingServiceInjector.
     */
    public FirebaseMessagingServiceInjector build() {
      if (firebaseModule == null) {
        this.firebaseModule = new FirebaseModule();
      }
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerFirebaseMessagingComponent(this);
    }

    public Builder firebaseModule(FirebaseModule firebaseModule) {
      this.firebaseModule = Preconditions.checkNotNull(firebaseModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  /**
   * The adapter forwards to AppComponent on every get and stores nothing, so caching happens only
   * in the DoubleCheck wrappers.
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
      // The token interactor receives the dispatcher that getMainThreadDispatcher returns.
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
      // This adapter is the token interactor's only route to the client.
      return Preconditions.checkNotNull(appComponent.getOkHttpClientManager(), "Cannot return null from a non-@Nullable component method");
    }
  }
}

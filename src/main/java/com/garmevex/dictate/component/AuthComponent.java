/*
 * Wires the auth screen's object graph and injects it into an AuthFragment. build() fills in
 * default modules, and the constructor runs initialize once. initialize links providers in
 * dependency order: three pass-through providers read shared services from AppComponent,
 * interactor implementations are built from them, each interactor is bound through a module and
 * cached, and presenters are built from the cached interactors. inject() only reads cached
 * providers, so every fragment injected by one component gets the same presenters and navigator. A
 * second component built from a new builder holds its own set.
 */
package com.garmevex.dictate.component;

import com.garmevex.dictate.navigation.AuthNavigator;
import com.garmevex.dictate.navigation.AuthNavigatorFactory;
import com.garmevex.dictate.di.module.AuthInteractorFactory;
import com.garmevex.dictate.di.module.AuthModule;
import com.garmevex.dictate.di.module.AuthPresenterFactory;
import com.garmevex.dictate.di.module.ContactAndSignatureModule;
import com.garmevex.dictate.di.module.ContactMailPresenterProvider;
import com.garmevex.dictate.di.module.AuthRouterFactory;
import com.garmevex.dictate.di.module.SignaturePresenterProvider;
import com.garmevex.dictate.di.module.UpdateUserContactEmailInteractorProvider;
import com.garmevex.dictate.di.module.UpdateUserSignatureInteractorProvider;
import com.garmevex.dictate.rules.domain.interactor.AuthInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserContactEmailInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserSignatureInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.AuthPresenter;
import com.garmevex.dictate.rules.presenter.AuthPresenterImpl_Factory;
import com.garmevex.dictate.rules.presenter.ContactMailPresenter;
import com.garmevex.dictate.rules.presenter.ContactMailPresenterImpl_Factory;
import com.garmevex.dictate.rules.presenter.SignaturePresenter;
import com.garmevex.dictate.rules.presenter.SignaturePresenterImpl_Factory;
import com.garmevex.dictate.ui.fragment.AuthFragment;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;
import async.executor.Dispatcher;
import async.executor.InteractorRunner;

/**
 * Callers obtain instances only through builder(), since the constructor is private; the public
 * entry point after that is inject(AuthFragment).
 */
public final class AuthComponent implements AuthFragmentInjector {
  /**
   * Cached presenter bound through AuthModule; the same provider feeds setPresenter for every
   * fragment injected by this component.
   */
  private Provider<AuthPresenter> authPresenterProvider;

  private Provider<SignaturePresenter> signaturePresenterProvider;

  private Provider<ContactMailPresenter> contactMailPresenterProvider;

  /**
   * The runner, dispatcher and HTTP client manager providers are pass-through wrappers around
   * AppComponent; they hold no value and call AppComponent again on each get().
   */
  private Provider<InteractorRunner> interactorRunnerProvider;

  private Provider<Dispatcher> dispatcherProvider;

  private Provider<OkHttpClientManager> okHttpClientManagerProvider;

  private Provider<com.garmevex.dictate.rules.domain.interactor.AuthInteractor> authInteractorProvider;

  /**
   * Not wrapped in DoubleCheck; caching happens on authInteractorProvider, which is built on top
   * of this provider through AuthModule.
   */
  private Provider<com.garmevex.dictate.rules.domain.interactor.AuthInteractorImpl>
      authInteractorImplProvider;

  private Provider<com.garmevex.dictate.rules.presenter.AuthPresenterImpl> authPresenterImplProvider;

  private Provider<com.garmevex.dictate.rules.domain.interactor.UpdateUserSignatureInteractor>
      updateUserSignatureInteractorProvider;

  private Provider<com.garmevex.dictate.rules.domain.interactor.UpdateUserSignatureInteractorImpl>
      updateUserSignatureInteractorImplProvider;

  private Provider<com.garmevex.dictate.rules.presenter.SignaturePresenterImpl>
      signaturePresenterImplProvider;

  private Provider<com.garmevex.dictate.rules.domain.interactor.UpdateUserContactEmailInteractor>
      updateUserContactEmailInteractorProvider;

  private Provider<com.garmevex.dictate.rules.domain.interactor.UpdateUserContactEmailInteractorImpl>
      updateUserContactEmailInteractorImplProvider;

  private Provider<com.garmevex.dictate.rules.presenter.ContactMailPresenterImpl>
      contactMailPresenterImplProvider;

  private Provider<AuthNavigator> authNavigatorProvider;

  /**
   * Private so that only Builder.build() creates components, after it has supplied default modules
   * and checked appComponent. Calling initialize here means every provider field is set before the
   * object is returned.
   */
  private AuthComponent(
      AuthModule authModuleParam,
      ContactAndSignatureModule contactAndSignatureModuleParam,
      AppComponent appComponent) {

    initialize(authModuleParam, contactAndSignatureModuleParam, appComponent);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Fields are assigned strictly in dependency order, because each factory receives the current
   * values of the provider fields passed to it; moving a line above the assignment of one of its
   * inputs would hand that factory null. For example, authPresenterImplProvider is created after
   * authInteractorProvider because AuthPresenterImpl_Factory takes it. The three pass-through
   * providers come first because every interactor factory here takes all three.
   */
  @SuppressWarnings("unchecked")
  private void initialize(
      final AuthModule authModuleParam,
      final ContactAndSignatureModule contactAndSignatureModuleParam,
      final AppComponent appComponent) {
    this.interactorRunnerProvider = new InteractorRunnerProvider(appComponent);
    this.dispatcherProvider = new DispatcherProvider(appComponent);
    this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponent);
    this.authInteractorImplProvider =
        AuthInteractorImpl_Factory.create(
            interactorRunnerProvider, dispatcherProvider, okHttpClientManagerProvider);
    // DoubleCheck makes the first get() build the interactor through AuthModule and return that
    // same instance on every later call, which gives one auth interactor per component.
    this.authInteractorProvider =
        DoubleCheck.provider(AuthInteractorFactory.create(authModuleParam, authInteractorImplProvider));
    this.authPresenterImplProvider = AuthPresenterImpl_Factory.create(authInteractorProvider);
    this.authPresenterProvider =
        DoubleCheck.provider(AuthPresenterFactory.create(authModuleParam, authPresenterImplProvider));
    // The signature chain and the contact-email chain below follow the same pattern as the auth
    // chain, but they are bound through ContactAndSignatureModule, which build() always creates
    // with its default constructor.
    this.updateUserSignatureInteractorImplProvider =
        UpdateUserSignatureInteractorImpl_Factory.create(
            interactorRunnerProvider, dispatcherProvider, okHttpClientManagerProvider);
    this.updateUserSignatureInteractorProvider =
        DoubleCheck.provider(
            UpdateUserSignatureInteractorProvider.create(
                contactAndSignatureModuleParam, updateUserSignatureInteractorImplProvider));
    this.signaturePresenterImplProvider =
        SignaturePresenterImpl_Factory.create(updateUserSignatureInteractorProvider);
    this.signaturePresenterProvider =
        DoubleCheck.provider(
            SignaturePresenterProvider.create(
                contactAndSignatureModuleParam, signaturePresenterImplProvider));
    this.updateUserContactEmailInteractorImplProvider =
        UpdateUserContactEmailInteractorImpl_Factory.create(
            interactorRunnerProvider, dispatcherProvider, okHttpClientManagerProvider);
    this.updateUserContactEmailInteractorProvider =
        DoubleCheck.provider(
            UpdateUserContactEmailInteractorProvider.create(
                contactAndSignatureModuleParam, updateUserContactEmailInteractorImplProvider));
    this.contactMailPresenterImplProvider =
        ContactMailPresenterImpl_Factory.create(updateUserContactEmailInteractorProvider);
    this.contactMailPresenterProvider =
        DoubleCheck.provider(
            ContactMailPresenterProvider.create(
                contactAndSignatureModuleParam, contactMailPresenterImplProvider));
    // AuthNavigatorFactory.getInstance() runs here, once, during initialize, not on each get(). The
    // navigator is then built lazily from that captured value and cached.
    this.authNavigatorProvider =
        DoubleCheck.provider(AuthRouterFactory.create(authModuleParam, AuthNavigatorFactory.getInstance()));
  }

  /**
   * The navigator comes from authNavigatorProvider. All four values are cached, so repeated
   * injections reuse the same objects.
   */
  private AuthFragment injectAuthFragment(AuthFragment instance) {
    // Each get() returns the component's cached value, so the first injection triggers
    // construction of the whole chain (presenter, interactor, and the AppComponent services they
    // read), and later injections only reuse it.
    com.garmevex.dictate.ui.fragment.AuthFragmentInjector.setPresenter(instance, authPresenterProvider.get());
    com.garmevex.dictate.ui.fragment.AuthFragmentInjector.setSignaturePresenter(instance, signaturePresenterProvider.get());
    com.garmevex.dictate.ui.fragment.AuthFragmentInjector.setContactMailPresenter(instance, contactMailPresenterProvider.get());
    com.garmevex.dictate.ui.fragment.AuthFragmentInjector.setAuthNavigator(instance, authNavigatorProvider.get());
    return instance;
  }

  @Override
  public void inject(AuthFragment authFragment) {
    injectAuthFragment(authFragment);
  }

  /**
   * Reads OkHttpClientManager from AppComponent on every get() without caching, so a factory sees
   * whatever AppComponent returns at that moment; a null return fails checkNotNull with the
   * message below rather than reaching an interactor.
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
   * Supplies InteractorRunner from appComponent.getInteractorRunner() on each get() and rejects null.
   */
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

  /**
   * Supplies Dispatcher from appComponent.getMainThreadDispatcher() on each get() and rejects
   * null.
   */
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

  /**
   * Holds the modules and the parent AppComponent until build(); each setter rejects a null
   * argument, so a null field here means its setter was never called.
   */
  public static final class Builder {
    private AuthModule authModule;

    private ContactAndSignatureModule contactAndSignatureModule;

    private AppComponent appComponent;

    private Builder() {}

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public Builder setAuthModule(AuthModule authModule) {
      this.authModule = Preconditions.checkNotNull(authModule);
      return this;
    }

    /**
     * Missing modules get default instances, while appComponent has no default and goes through
     * checkBuilderRequirement. No setter exists for contactAndSignatureModule, so it is always a
     * new ContactAndSignatureModule(). For example, builder().setAppComponent(app).build() yields
     * a component using a new AuthModule and a new ContactAndSignatureModule.
     */
    public AuthFragmentInjector build() {
      if (authModule == null) {
        this.authModule = new AuthModule();
      }
      if (contactAndSignatureModule == null) {
        this.contactAndSignatureModule = new ContactAndSignatureModule();
      }
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new AuthComponent(authModule, contactAndSignatureModule, appComponent);
    }
  }
}

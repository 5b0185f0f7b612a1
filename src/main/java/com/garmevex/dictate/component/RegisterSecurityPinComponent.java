/*
 * Supplies RegisterSecurityPinFragment with a RegisterSecurityPinPresenter built over a
 * RegisterSecurityPinInteractor. initialize wraps the AppComponent's interactor runner,
 * main-thread dispatcher and OkHttpClientManager in forwarding providers and feeds them to the
 * interactor Impl factory. It caches the module's interactor binding, then builds the presenter
 * from that cached interactor and caches the module's presenter binding. The Builder requires an
 * AppComponent and defaults the module; inject reads the presenter provider and passes its
 * instance to RegisterSecurityPinFragmentInjector.setPresenter.
 */
package com.garmevex.dictate.component;

import com.garmevex.dictate.di.module.RegisterSecurityPinInteractorFactory;
import com.garmevex.dictate.di.module.RegisterSecurityPinModule;
import com.garmevex.dictate.di.module.RegisterSecurityPinPresenterFactory;
import com.garmevex.dictate.rules.domain.interactor.RegisterSecurityPinInteractor;
import com.garmevex.dictate.rules.domain.interactor.RegisterSecurityPinInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.RegisterSecurityPinInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.RegisterSecurityPinPresenter;
import com.garmevex.dictate.rules.presenter.RegisterSecurityPinPresenterImpl;
import com.garmevex.dictate.rules.presenter.RegisterSecurityPinPresenterImpl_Factory;
import com.garmevex.dictate.ui.fragment.RegisterSecurityPinFragment;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;
import async.executor.Dispatcher;
import async.executor.InteractorRunner;

/**
 * Only the presenter is set on the fragment; the interactor stays inside the provider chain and
 * reaches the fragment only through the presenter built from it.
 */
public final class RegisterSecurityPinComponent implements RegisterSecurityPinFragmentInjector {
    private Provider<InteractorRunner> interactorRunnerProvider;

    private Provider<Dispatcher> dispatcherProvider;

    private Provider<OkHttpClientManager> okHttpClientManagerProvider;

    private Provider<RegisterSecurityPinInteractorImpl> registerSecurityPinInteractorImplProvider;

    private Provider<RegisterSecurityPinInteractor> registerSecurityPinInteractorProvider;

    private Provider<RegisterSecurityPinPresenterImpl> registerSecurityPinPresenterImplProvider;

    private Provider<RegisterSecurityPinPresenter> registerSecurityPinPresenterProvider;

    private RegisterSecurityPinComponent(RegisterSecurityPinModule registerSecurityPinModuleParam, AppComponent appComponentParam) {
        initialize(registerSecurityPinModuleParam, appComponentParam);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(RegisterSecurityPinModule registerSecurityPinModuleParam, AppComponent appComponentParam) {
        // Module bindings are wrapped in DoubleCheck so each is created once per component.
        this.interactorRunnerProvider = new InteractorRunnerProvider(appComponentParam);
        this.dispatcherProvider = new DispatcherProvider(appComponentParam);
        this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponentParam);
        // Order matters: the forwarding fields are read here, so moving their assignments below
        // this call would pass null into the interactor factory.
        Provider<RegisterSecurityPinInteractorImpl> provider = RegisterSecurityPinInteractorImpl_Factory.create(this.interactorRunnerProvider, this.dispatcherProvider,
                this.okHttpClientManagerProvider);
        this.registerSecurityPinInteractorImplProvider = provider;
        Provider<RegisterSecurityPinInteractor> factory = DoubleCheck.provider(RegisterSecurityPinInteractorFactory.create(registerSecurityPinModuleParam, provider));
        this.registerSecurityPinInteractorProvider = factory;
        // Takes the cached interactor provider, not the plain Impl factory, so the interactor the
        // presenter is built with comes from the per-component cache.
        Provider<RegisterSecurityPinPresenterImpl> provider2 = RegisterSecurityPinPresenterImpl_Factory.create(factory);
        this.registerSecurityPinPresenterImplProvider = provider2;
        // Example: building one component and injecting two fragments yields one presenter, while
        // two separate builder().build() calls yield two presenters with two interactors.
        this.registerSecurityPinPresenterProvider = DoubleCheck.provider(RegisterSecurityPinPresenterFactory.create(registerSecurityPinModuleParam, provider2));
    }

    private RegisterSecurityPinFragment injectRegisterSecurityPinFragment(RegisterSecurityPinFragment instance) {
        // The first get here is where the cached presenter and its interactor are created;
        // initialize itself never calls get.
        com.garmevex.dictate.ui.fragment.RegisterSecurityPinFragmentInjector.setPresenter(instance, this.registerSecurityPinPresenterProvider.get());
        return instance;
    }

    @Override
    public void inject(RegisterSecurityPinFragment registerSecurityPinFragment) {
        injectRegisterSecurityPinFragment(registerSecurityPinFragment);
    }

    public static final class Builder {
        private AppComponent appComponent;

        private RegisterSecurityPinModule registerSecurityPinModule;

        private Builder() {
        }

        /**
         * Stores the parent component after checkNotNull; the three forwarding providers later
         * read all their dependencies from this object.
         */
        public Builder appComponent(AppComponent appComponentParam) {
            this.appComponent = Preconditions.checkNotNull(appComponentParam);
            return this;
        }

        public RegisterSecurityPinFragmentInjector build() {
            // Module defaulting happens before the appComponent check, so a builder given only
            // appComponent still gets a new RegisterSecurityPinModule.
            if (this.registerSecurityPinModule == null)
                this.registerSecurityPinModule = new RegisterSecurityPinModule();
            Preconditions.checkBuilderRequirement(this.appComponent, AppComponent.class);
            return new RegisterSecurityPinComponent(this.registerSecurityPinModule, this.appComponent);
        }

        public Builder registerSecurityPinModule(RegisterSecurityPinModule registerSecurityPinModuleParam) {
            // Overrides the default module for both the interactor and the presenter bindings;
            // repeated calls keep the last argument.
            this.registerSecurityPinModule = Preconditions.checkNotNull(registerSecurityPinModuleParam);
            return this;
        }
    }

    /**
     * Forwards getMainThreadDispatcher on every call and caches nothing itself. Caching happens
     * only in the DoubleCheck wrappers built on top of it.
     */
    private static class DispatcherProvider implements Provider<Dispatcher> {
        private final AppComponent appComponent;

        DispatcherProvider(AppComponent appComponentParam) {
            this.appComponent = appComponentParam;
        }

        @Override
        public Dispatcher get() {
            return Preconditions.checkNotNull(this.appComponent.getMainThreadDispatcher(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Forwards getInteractorRunner on every get through checkNotNull; its single reader is the
     * interactor Impl factory.
     */
    private static class InteractorRunnerProvider implements Provider<InteractorRunner> {
        private final AppComponent appComponent;

        InteractorRunnerProvider(AppComponent appComponentParam) {
            this.appComponent = appComponentParam;
        }

        @Override
        public InteractorRunner get() {
            return Preconditions.checkNotNull(this.appComponent.getInteractorRunner(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Forwards getOkHttpClientManager the same way; like the other two, it holds the AppComponent
     * reference for the component's lifetime.
     */
    private static class OkHttpClientManagerProvider implements Provider<OkHttpClientManager> {
        private final AppComponent appComponent;

        OkHttpClientManagerProvider(AppComponent appComponentParam) {
            this.appComponent = appComponentParam;
        }

        @Override
        public OkHttpClientManager get() {
            return Preconditions.checkNotNull(this.appComponent.getOkHttpClientManager(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }
}

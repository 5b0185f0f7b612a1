/*
 * Wires a RecoveryPasswordPresenter for RecoveryPasswordDialog from two cached layers. Forwarding
 * providers expose the AppComponent's interactor runner, main-thread dispatcher and
 * OkHttpClientManager. initialize builds the recovery interactor from them and caches it through
 * RecoveryPasswordModule, then builds the presenter from that cached interactor and caches it too.
 * inject sets the cached presenter on the dialog through
 * RecoveryPasswordDialogInjector.setPresenter, so dialogs injected by one component share one
 * presenter and, beneath it, one interactor.
 */
package com.garmevex.dictate.component;

import com.garmevex.dictate.di.module.RecoveryPasswordInteractorFactory;
import com.garmevex.dictate.di.module.RecoveryPasswordModule;
import com.garmevex.dictate.di.module.RecoveryPasswordPresenterFactory;
import com.garmevex.dictate.rules.domain.interactor.RecoveryPasswordInteractor;
import com.garmevex.dictate.rules.domain.interactor.RecoveryPasswordInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.RecoveryPasswordInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.RecoveryPasswordPresenter;
import com.garmevex.dictate.rules.presenter.RecoveryPasswordPresenterImpl;
import com.garmevex.dictate.rules.presenter.RecoveryPasswordPresenterImpl_Factory;
import com.garmevex.dictate.ui.dialog.RecoveryPasswordDialog;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;
import async.executor.Dispatcher;
import async.executor.InteractorRunner;

public final class RecoveryPasswordComponent implements RecoveryPasswordDialogInjector {
    private Provider<InteractorRunner> interactorRunnerProvider;

    private Provider<Dispatcher> dispatcherProvider;

    private Provider<OkHttpClientManager> okHttpClientManagerProvider;

    private Provider<RecoveryPasswordInteractorImpl> recoveryPasswordInteractorImplProvider;

    private Provider<RecoveryPasswordInteractor> recoveryPasswordInteractorProvider;

    private Provider<RecoveryPasswordPresenterImpl> recoveryPasswordPresenterImplProvider;

    private Provider<RecoveryPasswordPresenter> recoveryPasswordPresenterProvider;

    private RecoveryPasswordComponent(RecoveryPasswordModule recoveryPasswordModuleParam, AppComponent appComponentParam) {
        initialize(recoveryPasswordModuleParam, appComponentParam);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(RecoveryPasswordModule recoveryPasswordModuleParam, AppComponent appComponentParam) {
        // Module bindings are wrapped in DoubleCheck so each is created once per component.
        this.interactorRunnerProvider = new InteractorRunnerProvider(appComponentParam);
        this.dispatcherProvider = new DispatcherProvider(appComponentParam);
        this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponentParam);
        // The three forwarding fields are assigned just above because this factory receives their
        // current values; if any were still unassigned here, the factory would receive null.
        Provider<RecoveryPasswordInteractorImpl> provider = RecoveryPasswordInteractorImpl_Factory.create(this.interactorRunnerProvider, this.dispatcherProvider,
                this.okHttpClientManagerProvider);
        this.recoveryPasswordInteractorImplProvider = provider;
        Provider<RecoveryPasswordInteractor> factory = DoubleCheck.provider(RecoveryPasswordInteractorFactory.create(recoveryPasswordModuleParam, provider));
        this.recoveryPasswordInteractorProvider = factory;
        // The presenter factory gets the cached interactor provider rather than the plain Impl
        // factory, so the presenter draws its interactor from the per-component cache.
        Provider<RecoveryPasswordPresenterImpl> provider2 = RecoveryPasswordPresenterImpl_Factory.create(factory);
        this.recoveryPasswordPresenterImplProvider = provider2;
        // The same module instance supplies both the interactor and the presenter bindings, so a
        // module set through the builder shapes both layers.
        this.recoveryPasswordPresenterProvider = DoubleCheck.provider(RecoveryPasswordPresenterFactory.create(recoveryPasswordModuleParam, provider2));
    }

    private RecoveryPasswordDialog injectRecoveryPasswordDialog(RecoveryPasswordDialog instance) {
        // The cached presenter is first built on this get, not during initialize, and a second
        // inject call through the same component hands over that same instance.
        com.garmevex.dictate.ui.dialog.RecoveryPasswordDialogInjector.setPresenter(instance, this.recoveryPasswordPresenterProvider.get());
        return instance;
    }

    @Override
    public void inject(RecoveryPasswordDialog recoveryPasswordDialog) {
        injectRecoveryPasswordDialog(recoveryPasswordDialog);
    }

    public static final class Builder {
        private AppComponent appComponent;

        private RecoveryPasswordModule recoveryPasswordModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponentParam) {
            this.appComponent = Preconditions.checkNotNull(appComponentParam);
            return this;
        }

        public RecoveryPasswordDialogInjector build() {
            // Only the module gets a default; appComponent has no fallback and goes to
            // checkBuilderRequirement after the default is filled in.
            if (this.recoveryPasswordModule == null)
                this.recoveryPasswordModule = new RecoveryPasswordModule();
            Preconditions.checkBuilderRequirement(this.appComponent, AppComponent.class);
            return new RecoveryPasswordComponent(this.recoveryPasswordModule, this.appComponent);
        }

        public Builder recoveryPasswordModule(RecoveryPasswordModule recoveryPasswordModuleParam) {
            // Setting a module replaces the default that build would create; if this is called
            // twice, the last value is kept.
            this.recoveryPasswordModule = Preconditions.checkNotNull(recoveryPasswordModuleParam);
            return this;
        }
    }

    /**
     * Calls getMainThreadDispatcher on each get, with no caching of its own, and routes the result
     * through checkNotNull; the interactor factory is its only reader here.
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
     * Same pattern for getInteractorRunner: a fresh forward on every get, passed through
     * checkNotNull.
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
     * Same pattern for getOkHttpClientManager; in this component only the recovery interactor's
     * Impl factory reads it.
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

/*
 * Wires a cached SimpleUploadInteractor for RecorderSimpleUploadService. Three small providers
 * forward the interactor runner, main-thread dispatcher and OkHttpClientManager from the parent
 * AppComponent. initialize feeds them to the SimpleUploadInteractorImpl factory, passes that
 * through SimpleUploadModule and caches the result. inject reads the cached provider and sets the
 * interactor on the service through RecorderSimpleUploadServiceInjector, so repeated injections
 * through one component share one interactor.
 */
package com.garmevex.dictate.component;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import com.garmevex.dictate.di.module.SimpleUploadInteractorFactory;
import com.garmevex.dictate.di.module.SimpleUploadModule;
import com.garmevex.dictate.rules.domain.interactor.SimpleUploadInteractor;
import com.garmevex.dictate.rules.domain.interactor.SimpleUploadInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.SimpleUploadInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.service.recorderUpload.RecorderSimpleUploadService;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;

public final class RecorderSimpleUploadComponent implements RecorderSimpleUploadServiceInjector {
    private Provider<InteractorRunner> interactorRunnerProvider;

    private Provider<Dispatcher> dispatcherProvider;

    private Provider<OkHttpClientManager> okHttpClientManagerProvider;

    private Provider<SimpleUploadInteractorImpl> simpleUploadInteractorImplProvider;

    private Provider<SimpleUploadInteractor> simpleUploadInteractorProvider;

    private RecorderSimpleUploadComponent(SimpleUploadModule simpleUploadModuleParam, AppComponent appComponentParam) {
        initialize(simpleUploadModuleParam, appComponentParam);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(SimpleUploadModule simpleUploadModuleParam, AppComponent appComponentParam) {
        // The interactor binding is wrapped in DoubleCheck so it is created once per component.
        this.interactorRunnerProvider = new InteractorRunnerProvider(appComponentParam);
        this.dispatcherProvider = new DispatcherProvider(appComponentParam);
        this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponentParam);
        // The three fields must be assigned before this call, since the factory receives their
        // current values; a reordered line would hand it null instead of a provider.
        Provider<SimpleUploadInteractorImpl> provider = SimpleUploadInteractorImpl_Factory.create(this.interactorRunnerProvider, this.dispatcherProvider,
                this.okHttpClientManagerProvider);
        this.simpleUploadInteractorImplProvider = provider;
        // The plain Impl factory is passed to the module binding, and only that binding's result
        // is cached for the component's lifetime.
        this.simpleUploadInteractorProvider = DoubleCheck.provider(SimpleUploadInteractorFactory.create(simpleUploadModuleParam, provider));
    }

    private RecorderSimpleUploadService injectRecorderSimpleUploadService(RecorderSimpleUploadService instance) {
        // initialize never calls get, so the cached interactor is first built here, on the first
        // injection, and later injections reuse it.
        com.garmevex.dictate.service.recorderUpload.RecorderSimpleUploadServiceInjector.injectSimpleUploadInteractor(instance, this.simpleUploadInteractorProvider.get());
        return instance;
    }

    @Override
    public void inject(RecorderSimpleUploadService recorderSimpleUploadService) {
        injectRecorderSimpleUploadService(recorderSimpleUploadService);
    }

    public static final class Builder {
        private AppComponent appComponent;

        private SimpleUploadModule simpleUploadModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponentParam) {
            this.appComponent = Preconditions.checkNotNull(appComponentParam);
            return this;
        }

        public RecorderSimpleUploadServiceInjector build() {
            // A missing SimpleUploadModule is replaced by a new default one, while appComponent is
            // passed to checkBuilderRequirement before the component is constructed.
            if (this.simpleUploadModule == null)
                this.simpleUploadModule = new SimpleUploadModule();
            Preconditions.checkBuilderRequirement(this.appComponent, AppComponent.class);
            return new RecorderSimpleUploadComponent(this.simpleUploadModule, this.appComponent);
        }

        public Builder simpleUploadModule(SimpleUploadModule simpleUploadModuleParam) {
            // A module supplied here replaces the default that build would otherwise create; it
            // feeds only the interactor binding.
            this.simpleUploadModule = Preconditions.checkNotNull(simpleUploadModuleParam);
            return this;
        }
    }

    /**
     * Calls getMainThreadDispatcher on every get and caches nothing itself. A null result is
     * rejected before it reaches the interactor factory.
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
     * Forwards getInteractorRunner on every get without caching and passes the result through
     * checkNotNull with the same message as the dispatcher provider.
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
     * Forwards getOkHttpClientManager on each get, uncached, through the same checkNotNull guard;
     * in this component its one reader is the interactor's Impl factory.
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

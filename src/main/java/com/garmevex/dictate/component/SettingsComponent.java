/*
 * Assembles the SettingsFragment's dependencies: a settings presenter, a signature presenter, a
 * contact-mail presenter and a DocumentNavigator. initialize wraps the AppComponent's
 * OkHttpClientManager, interactor runner and main-thread dispatcher in forwarding providers. It
 * builds eight interactors from them through four modules, caches each module binding with
 * DoubleCheck, and then builds the three presenters from the cached interactors. The settings
 * presenter draws on six interactors, while the signature and contact-mail presenters each draw on
 * one. inject reads the four cached providers in turn and hands each result to a setter on
 * SettingsFragmentInjector.
 */
package com.garmevex.dictate.component;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import com.garmevex.dictate.navigation.DocumentNavigator;
import com.garmevex.dictate.navigation.LegacyDocumentNavigatorFactory;
import com.garmevex.dictate.di.module.SettingsRouterProvider;
import com.garmevex.dictate.di.module.ContactAndSignatureModule;
import com.garmevex.dictate.di.module.ContactMailPresenterProvider;
import com.garmevex.dictate.di.module.DocumentTypeInteractorProvider;
import com.garmevex.dictate.di.module.DocumentTypeModule;
import com.garmevex.dictate.di.module.InvalidateUserInteractorProvider;
import com.garmevex.dictate.di.module.SettingsInteractorProvider;
import com.garmevex.dictate.di.module.SettingsModule;
import com.garmevex.dictate.di.module.SettingsPresenterProvider;
import com.garmevex.dictate.di.module.SignaturePresenterProvider;
import com.garmevex.dictate.di.module.ToggleConfirmUploadInteractorProvider;
import com.garmevex.dictate.di.module.ToggleReceiveNotificationInteractorFactory;
import com.garmevex.dictate.di.module.ToggleReceiveNotificationModule;
import com.garmevex.dictate.di.module.UpdateUserContactEmailInteractorProvider;
import com.garmevex.dictate.di.module.UpdateUserInteractorProvider;
import com.garmevex.dictate.di.module.UpdateUserSignatureInteractorProvider;
import com.garmevex.dictate.rules.domain.interactor.DocumentTypeInteractor;
import com.garmevex.dictate.rules.domain.interactor.DocumentTypeInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.DocumentTypeInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.InvalidateUserInteractor;
import com.garmevex.dictate.rules.domain.interactor.InvalidateUserInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.InvalidateUserInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.SettingsInteractor;
import com.garmevex.dictate.rules.domain.interactor.SettingsInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.SettingsInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.ToggleConfirmUploadInteractor;
import com.garmevex.dictate.rules.domain.interactor.ToggleConfirmUploadInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.ToggleConfirmUploadInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.ToggleReceiveNotificationInteractor;
import com.garmevex.dictate.rules.domain.interactor.ToggleReceiveNotificationInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.ToggleReceiveNotificationInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserContactEmailInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserContactEmailInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserContactEmailInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserSignatureInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserSignatureInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserSignatureInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.ContactMailPresenter;
import com.garmevex.dictate.rules.presenter.ContactMailPresenterImpl;
import com.garmevex.dictate.rules.presenter.ContactMailPresenterImpl_Factory;
import com.garmevex.dictate.rules.presenter.SettingsPresenter;
import com.garmevex.dictate.rules.presenter.SettingsPresenterImpl;
import com.garmevex.dictate.rules.presenter.SettingsPresenterImpl_Factory;
import com.garmevex.dictate.rules.presenter.SignaturePresenter;
import com.garmevex.dictate.rules.presenter.SignaturePresenterImpl;
import com.garmevex.dictate.rules.presenter.SignaturePresenterImpl_Factory;
import com.garmevex.dictate.ui.fragment.SettingsFragment;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;

/**
 * Fields come in pairs: the Impl provider is a plain factory, and the matching interface provider
 * wraps a module binding over it in DoubleCheck. Presenters and the fragment receive only the
 * wrapped ones.
 */
public final class SettingsComponent implements SettingsFragmentInjector {
    private Provider<OkHttpClientManager> okHttpClientManagerProvider;

    private Provider<SettingsInteractorImpl> settingsInteractorImplProvider;

    private Provider<SettingsInteractor> settingsInteractorProvider;

    private Provider<InteractorRunner> interactorRunnerProvider;

    private Provider<Dispatcher> dispatcherProvider;

    private Provider<UpdateUserInteractorImpl> updateUserInteractorImplProvider;

    private Provider<UpdateUserInteractor> updateUserInteractorProvider;

    private Provider<InvalidateUserInteractorImpl> invalidateUserInteractorImplProvider;

    private Provider<InvalidateUserInteractor> invalidateUserInteractorProvider;

    private Provider<DocumentTypeInteractorImpl> documentTypeInteractorImplProvider;

    private Provider<DocumentTypeInteractor> documentTypeInteractorProvider;

    private Provider<ToggleReceiveNotificationInteractorImpl> toggleReceiveNotificationInteractorImplProvider;

    private Provider<ToggleReceiveNotificationInteractor> toggleReceiveNotificationInteractorProvider;

    private Provider<ToggleConfirmUploadInteractorImpl> toggleConfirmUploadInteractorImplProvider;

    private Provider<ToggleConfirmUploadInteractor> toggleConfirmUploadInteractorProvider;

    private Provider<SettingsPresenterImpl> settingsPresenterImplProvider;

    private Provider<SettingsPresenter> settingsPresenterProvider;

    private Provider<UpdateUserSignatureInteractorImpl> updateUserSignatureInteractorImplProvider;

    private Provider<UpdateUserSignatureInteractor> updateUserSignatureInteractorProvider;

    private Provider<SignaturePresenterImpl> signaturePresenterImplProvider;

    private Provider<SignaturePresenter> signaturePresenterProvider;

    private Provider<UpdateUserContactEmailInteractorImpl> updateUserContactEmailInteractorImplProvider;

    private Provider<UpdateUserContactEmailInteractor> updateUserContactEmailInteractorProvider;

    private Provider<ContactMailPresenterImpl> contactMailPresenterImplProvider;

    private Provider<ContactMailPresenter> contactMailPresenterProvider;

    /**
     * Unlike the other cached bindings, this one depends on nothing else built in this component;
     * its input comes from LegacyDocumentNavigatorFactory.
     */
    private Provider<DocumentNavigator> documentNavigatorProvider;

    /**
     * Takes the four modules and the AppComponent in the order build passes them and does all
     * wiring in initialize. No Provider.get call happens during construction, so every interactor
     * and presenter is created lazily at inject time.
     */
    private SettingsComponent(SettingsModule settingsModuleParam, DocumentTypeModule documentTypeModuleParam,
            ToggleReceiveNotificationModule toggleReceiveNotificationModuleParam, ContactAndSignatureModule contactAndSignatureModuleParam,
            AppComponent appComponentParam) {
        initialize(settingsModuleParam, documentTypeModuleParam, toggleReceiveNotificationModuleParam, contactAndSignatureModuleParam,
                appComponentParam);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(SettingsModule settingsModuleParam, DocumentTypeModule documentTypeModuleParam,
            ToggleReceiveNotificationModule toggleReceiveNotificationModuleParam, ContactAndSignatureModule contactAndSignatureModuleParam,
            AppComponent appComponentParam) {
        // Module bindings are wrapped in DoubleCheck so each is created once per component.
        this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponentParam);
        // SettingsInteractorImpl_Factory takes only the OkHttpClientManager provider, unlike the
        // other seven interactors, which also take the runner and dispatcher.
        Provider<SettingsInteractorImpl> provider = SettingsInteractorImpl_Factory.create(this.okHttpClientManagerProvider);
        this.settingsInteractorImplProvider = provider;
        Provider<SettingsInteractor> factory = DoubleCheck.provider(SettingsInteractorProvider.create(settingsModuleParam, provider));
        this.settingsInteractorProvider = factory;
        // The runner and dispatcher providers are assigned only now because the settings
        // interactor above does not need them; they must stay ahead of the first factory that
        // reads them, the one just below.
        this.interactorRunnerProvider = new InteractorRunnerProvider(appComponentParam);
        this.dispatcherProvider = new DispatcherProvider(appComponentParam);
        Provider<UpdateUserInteractorImpl> provider2 = UpdateUserInteractorImpl_Factory.create(this.interactorRunnerProvider, this.dispatcherProvider,
                this.okHttpClientManagerProvider);
        this.updateUserInteractorImplProvider = provider2;
        // Each interactor after this one repeats the same three-step pattern: a plain Impl factory
        // over the shared runner, dispatcher and client providers, then a module binding over it,
        // then a DoubleCheck cache around that binding.
        Provider<UpdateUserInteractor> factory2 = DoubleCheck.provider(UpdateUserInteractorProvider.create(settingsModuleParam, provider2));
        this.updateUserInteractorProvider = factory2;
        Provider<InvalidateUserInteractorImpl> provider3 = InvalidateUserInteractorImpl_Factory.create(this.interactorRunnerProvider, this.dispatcherProvider,
                this.okHttpClientManagerProvider);
        this.invalidateUserInteractorImplProvider = provider3;
        // The invalidate-user interactor also comes from SettingsModule and, like update-user, is
        // consumed only by the settings presenter.
        Provider<InvalidateUserInteractor> factory3 = DoubleCheck.provider(InvalidateUserInteractorProvider.create(settingsModuleParam, provider3));
        this.invalidateUserInteractorProvider = factory3;
        Provider<DocumentTypeInteractorImpl> provider4 = DocumentTypeInteractorImpl_Factory.create(this.interactorRunnerProvider, this.dispatcherProvider,
                this.okHttpClientManagerProvider);
        this.documentTypeInteractorImplProvider = provider4;
        // The document-type binding comes from DocumentTypeModule and the receive-notification
        // binding below from ToggleReceiveNotificationModule; the remaining bindings up to the
        // settings presenter use SettingsModule.
        Provider<DocumentTypeInteractor> factory4 = DoubleCheck.provider(DocumentTypeInteractorProvider.create(documentTypeModuleParam, provider4));
        this.documentTypeInteractorProvider = factory4;
        Provider<ToggleReceiveNotificationInteractorImpl> provider5 = ToggleReceiveNotificationInteractorImpl_Factory.create(this.interactorRunnerProvider, this.dispatcherProvider,
                this.okHttpClientManagerProvider);
        this.toggleReceiveNotificationInteractorImplProvider = provider5;
        // This binding alone comes from ToggleReceiveNotificationModule; its cached provider is
        // held both in factory5 and in the field below.
        Provider<ToggleReceiveNotificationInteractor> factory5 = DoubleCheck.provider(ToggleReceiveNotificationInteractorFactory.create(toggleReceiveNotificationModuleParam, provider5));
        this.toggleReceiveNotificationInteractorProvider = factory5;
        Provider<ToggleConfirmUploadInteractorImpl> provider6 = ToggleConfirmUploadInteractorImpl_Factory.create(this.interactorRunnerProvider, this.dispatcherProvider,
                this.okHttpClientManagerProvider);
        this.toggleConfirmUploadInteractorImplProvider = provider6;
        Provider<ToggleConfirmUploadInteractor> factory6 = DoubleCheck.provider(ToggleConfirmUploadInteractorProvider.create(settingsModuleParam, provider6));
        this.toggleConfirmUploadInteractorProvider = factory6;
        // Mixes field reads and local variables: factory5 and factory6 are the cached
        // toggle-receive-notification and toggle-confirm-upload interactors, the same objects held
        // in the matching fields. The presenter therefore gets all six interactors from the
        // per-component cache.
        Provider<SettingsPresenterImpl> provider7 = SettingsPresenterImpl_Factory.create(this.settingsInteractorProvider, this.updateUserInteractorProvider, this.invalidateUserInteractorProvider, this.documentTypeInteractorProvider, factory5, factory6);
        this.settingsPresenterImplProvider = provider7;
        // The settings presenter is cached as well, so one component gives every injected fragment
        // the same presenter and, through it, the same six interactors.
        this.settingsPresenterProvider = DoubleCheck.provider(SettingsPresenterProvider.create(settingsModuleParam, provider7));
        Provider<UpdateUserSignatureInteractorImpl> provider8 = UpdateUserSignatureInteractorImpl_Factory.create(this.interactorRunnerProvider, this.dispatcherProvider,
                this.okHttpClientManagerProvider);
        this.updateUserSignatureInteractorImplProvider = provider8;
        // The signature chain uses ContactAndSignatureModule for both its interactor and presenter
        // bindings and shares only the three forwarding providers with the settings chain.
        Provider<UpdateUserSignatureInteractor> factory7 = DoubleCheck.provider(UpdateUserSignatureInteractorProvider.create(contactAndSignatureModuleParam, provider8));
        this.updateUserSignatureInteractorProvider = factory7;
        // Receives factory7, the cached signature interactor, rather than the plain Impl factory
        // provider8.
        Provider<SignaturePresenterImpl> provider9 = SignaturePresenterImpl_Factory.create(factory7);
        this.signaturePresenterImplProvider = provider9;
        this.signaturePresenterProvider = DoubleCheck.provider(SignaturePresenterProvider.create(contactAndSignatureModuleParam, provider9));
        Provider<UpdateUserContactEmailInteractorImpl> provider10 = UpdateUserContactEmailInteractorImpl_Factory.create(this.interactorRunnerProvider, this.dispatcherProvider,
                this.okHttpClientManagerProvider);
        this.updateUserContactEmailInteractorImplProvider = provider10;
        // The contact-email chain mirrors the signature chain: one cached interactor, fed into
        // ContactMailPresenterImpl_Factory, then a cached presenter binding from the same module.
        Provider<UpdateUserContactEmailInteractor> factory8 = DoubleCheck.provider(UpdateUserContactEmailInteractorProvider.create(contactAndSignatureModuleParam, provider10));
        this.updateUserContactEmailInteractorProvider = factory8;
        // Receives factory8, the cached contact-email interactor; provider10 stays wrapped inside
        // that cache.
        Provider<ContactMailPresenterImpl> provider11 = ContactMailPresenterImpl_Factory.create(factory8);
        this.contactMailPresenterImplProvider = provider11;
        // Cached like the other presenters, so one component supplies a single contact-mail
        // presenter to every fragment it injects.
        this.contactMailPresenterProvider = DoubleCheck.provider(ContactMailPresenterProvider.create(contactAndSignatureModuleParam, provider11));
        // LegacyDocumentNavigatorFactory.getInstance() is called here, during initialize, not at injection time.
        // Its result is handed to the SettingsModule binding for the navigator.
        this.documentNavigatorProvider = DoubleCheck.provider(SettingsRouterProvider.create(settingsModuleParam, LegacyDocumentNavigatorFactory.getInstance()));
    }

    private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
        // Each of the four gets below builds its object on first use and returns the cached one
        // afterwards. For example, injecting fragments A and B through one component gives both
        // the same settings, signature and contact-mail presenters and the same navigator.
        com.garmevex.dictate.ui.fragment.SettingsFragmentInjector.setPresenter(instance, this.settingsPresenterProvider.get());
        com.garmevex.dictate.ui.fragment.SettingsFragmentInjector.setSignaturePresenter(instance, this.signaturePresenterProvider.get());
        com.garmevex.dictate.ui.fragment.SettingsFragmentInjector.setContactMailPresenter(instance, this.contactMailPresenterProvider.get());
        com.garmevex.dictate.ui.fragment.SettingsFragmentInjector.setDocumentNavigator(instance, this.documentNavigatorProvider.get());
        return instance;
    }

    @Override
    public void inject(SettingsFragment settingsFragment) {
        // inject returns nothing; the fragment is modified in place by the four setters.
        injectSettingsFragment(settingsFragment);
    }

    public static final class Builder {
        private AppComponent appComponent;

        private SettingsModule settingsModule;

        private DocumentTypeModule documentTypeModule;

        private ToggleReceiveNotificationModule toggleReceiveNotificationModule;

        private ContactAndSignatureModule contactAndSignatureModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponentParam) {
            // The parent component is the source of all three forwarding providers, so build does
            // not default it and passes it to checkBuilderRequirement instead.
            this.appComponent = Preconditions.checkNotNull(appComponentParam);
            return this;
        }

        /**
         * Each of the four modules falls back to a new default instance when unset; only
         * appComponent is required, and it is checked after the defaults are filled in.
         */
        public SettingsFragmentInjector build() {
            if (this.settingsModule == null)
                this.settingsModule = new SettingsModule();
            if (this.documentTypeModule == null)
                this.documentTypeModule = new DocumentTypeModule();
            if (this.toggleReceiveNotificationModule == null)
                this.toggleReceiveNotificationModule = new ToggleReceiveNotificationModule();
            // Only build assigns contactAndSignatureModule, so the signature and contact-mail
            // bindings always get this freshly created module.
            if (this.contactAndSignatureModule == null)
                this.contactAndSignatureModule = new ContactAndSignatureModule();
            Preconditions.checkBuilderRequirement(this.appComponent, AppComponent.class);
            return new SettingsComponent(this.settingsModule, this.documentTypeModule, this.toggleReceiveNotificationModule, this.contactAndSignatureModule, this.appComponent);
        }

        /**
         * Replaces the default DocumentTypeModule, which feeds only the document-type interactor
         * binding.
         */
        public Builder documentTypeModule(DocumentTypeModule documentTypeModuleParam) {
            this.documentTypeModule = Preconditions.checkNotNull(documentTypeModuleParam);
            return this;
        }

        /**
         * Replaces the default SettingsModule, which feeds six bindings: the settings,
         * update-user, invalidate-user and toggle-confirm-upload interactors, the settings
         * presenter and the navigator.
         */
        public Builder settingsModule(SettingsModule settingsModuleParam) {
            this.settingsModule = Preconditions.checkNotNull(settingsModuleParam);
            return this;
        }

        /**
         * Replaces the default ToggleReceiveNotificationModule, used only for the
         * receive-notification interactor binding.
         */
        public Builder toggleReceiveNotificationModule(ToggleReceiveNotificationModule toggleReceiveNotificationModuleParam) {
            this.toggleReceiveNotificationModule = Preconditions
                    .checkNotNull(toggleReceiveNotificationModuleParam);
            return this;
        }
    }

    /**
     * Forwards getMainThreadDispatcher on every get through checkNotNull; seven Impl factories
     * share this one provider object.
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
     * Same forwarding pattern for getInteractorRunner, shared by the same seven Impl factories.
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
     * Forwards getOkHttpClientManager; unlike the other two, it is read by all eight interactor
     * Impl factories, including the settings one.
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

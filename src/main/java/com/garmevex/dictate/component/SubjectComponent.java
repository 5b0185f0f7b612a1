/*
 * Wires the subject dialog's object graph. A Builder collects an AppComponent and an optional
 * SubjectModule, the private constructor builds a chain of providers once, and inject hands the
 * dialog a presenter taken from the end of that chain. Three small adapters pull the interactor
 * runner, main-thread dispatcher and OkHttpClientManager out of AppComponent. These feed the two
 * interactor implementations, which in turn feed the presenter implementation. The interactor and
 * presenter bindings are wrapped in DoubleCheck, so each resolves once per component and later
 * get() calls return the cached object.
 */
package com.garmevex.dictate.component;

import com.garmevex.dictate.di.module.SubjectDialogInteractorFactory;
import com.garmevex.dictate.di.module.SubjectInteractorFactory;
import com.garmevex.dictate.di.module.SubjectModule;
import com.garmevex.dictate.di.module.SubjectPresenterFactory;
import com.garmevex.dictate.di.module.UpdateSubjectInteractorFactory;
import com.garmevex.dictate.rules.domain.interactor.SubjectInteractor;
import com.garmevex.dictate.rules.domain.interactor.SubjectInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.SubjectInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.UpdateSubjectInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateSubjectInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.UpdateSubjectInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.SubjectPresenter;
import com.garmevex.dictate.rules.presenter.SubjectPresenterImpl;
import com.garmevex.dictate.rules.presenter.SubjectPresenterImpl_Factory;
import com.garmevex.dictate.ui.dialog.SubjectDialog;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;

public final class SubjectComponent implements SubjectDialogInjector {

    /**
     * These first three providers read from AppComponent on every get() and keep nothing. Caching
     * happens only in the DoubleCheck wrappers built over them.
     */
    private Provider<async.executor.InteractorRunner> interactorRunnerProvider;
    private Provider<async.executor.Dispatcher> dispatcherProvider;
    private Provider<OkHttpClientManager> clientManagerProvider;
    private Provider<SubjectInteractorImpl> subjectInteractorImpl;
    private Provider<SubjectInteractor> subjectInteractor;

    /**
     * Kept apart from subjectInteractor even though both are built from the same
     * subjectInteractorImpl provider. Each has its own DoubleCheck cache and goes through a
     * different SubjectModule method.
     */
    private Provider<SubjectInteractor> subjectDialogInteractor;
    private Provider<UpdateSubjectInteractorImpl> updateSubjectInteractorImpl;
    private Provider<UpdateSubjectInteractor> updateSubjectInteractor;
    private Provider<SubjectPresenterImpl> subjectPresenterImpl;
    private Provider<SubjectPresenter> subjectPresenter;

    public static Builder builder(){
        return new Builder();
    }

    /**
     * Every dialog injected through one component instance receives the same presenter, because
     * subjectPresenter is a DoubleCheck cache.
     */
    @Override
    public void inject(SubjectDialog subjectDialog) {
        injectDialog(subjectDialog);
    }

    private SubjectComponent(
            SubjectModule subjectModule,
            AppComponent appComponent
    ){
        // The whole provider chain is assembled here, so the component is fully wired when build()
        // returns. The DoubleCheck wrappers still defer creation until their first get().
        initialize(subjectModule, appComponent);
    }

    @SuppressWarnings("unchecked")
    private void initialize(SubjectModule subjectModule, AppComponent appComponent){

        // Order matters: each assignment below reads fields set above it. Moving a factory ahead
        // of its inputs would hand it null providers.
        this.interactorRunnerProvider = new InteractorRunnerProvider(appComponent);
        this.dispatcherProvider = new DispatcherProvider(appComponent);
        this.clientManagerProvider = new ClientManagerProvider(appComponent);
        this.subjectInteractorImpl = SubjectInteractorImpl_Factory.create(
                interactorRunnerProvider, dispatcherProvider, clientManagerProvider);

        // DoubleCheck memoizes the first result, so the factory and its SubjectModule call run
        // once per component.
        this.subjectInteractor = DoubleCheck.provider(SubjectInteractorFactory
                .create(subjectModule, subjectInteractorImpl));

        this.subjectDialogInteractor = DoubleCheck.provider(SubjectDialogInteractorFactory
                .create(subjectModule, subjectInteractorImpl));

        // Unlike subjectInteractorImpl, the update interactor is built without the
        // OkHttpClientManager provider.
        this.updateSubjectInteractorImpl = UpdateSubjectInteractorImpl_Factory.create(
                interactorRunnerProvider, dispatcherProvider);
        this.updateSubjectInteractor = DoubleCheck.provider(UpdateSubjectInteractorFactory
                .create(subjectModule, updateSubjectInteractorImpl));


        // Receives the three DoubleCheck-wrapped providers, so any interactor reached through them
        // is the per-component cached one.
        this.subjectPresenterImpl = SubjectPresenterImpl_Factory.create(
                subjectInteractor, subjectDialogInteractor, updateSubjectInteractor);

        this.subjectPresenter = DoubleCheck.provider(SubjectPresenterFactory.create(
                subjectModule, subjectPresenterImpl));
    }

    /**
     * The fully qualified ui.dialog.SubjectDialogInjector is needed because the simple name in
     * this file refers to the interface this class implements. setPresenter stores the cached
     * presenter on the dialog, and the same dialog object is returned.
     */
    private SubjectDialog injectDialog(SubjectDialog subjectDialog) {
        com.garmevex.dictate.ui.dialog.SubjectDialogInjector.setPresenter(subjectDialog, subjectPresenter.get());
        return subjectDialog;
    }

    /**
     * Collects the two inputs: component must be supplied, while module falls back to a fresh
     * SubjectModule in build().
     */
    public static final class Builder {

        private AppComponent component;
        private SubjectModule module;

        private Builder() { }

        public Builder component(AppComponent component)      {
            // The argument is passed through Preconditions.checkNotNull and that call's result is
            // what gets stored; module() does the same.
            this.component = Preconditions.checkNotNull(component);
            return this;
        }

        public Builder module(SubjectModule module)  {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public SubjectDialogInjector build(){
            // A builder that never had module() called still works because a default is made here.
            // A second build() on the same builder then reuses that module object, since the field
            // is now set.
            if (module == null){ module = new SubjectModule(); }
            // component has no default; it goes to checkBuilderRequirement with AppComponent.class
            // before any component is constructed.
            Preconditions.checkBuilderRequirement(this.component, AppComponent.class);
            return new SubjectComponent(module,component);
        }
    }

    /**
     * This returns getInteractorRunner() under the async.executor.InteractorRunner type, re-read from AppComponent on
     * each get().
     */
    private static class InteractorRunnerProvider implements Provider<async.executor.InteractorRunner>{

        private final AppComponent component;

        InteractorRunnerProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public async.executor.InteractorRunner get() {
            return Preconditions.checkNotNull(this.component.getInteractorRunner(),
                    "Cannot return null from a " +
                            "non-@Nullable component method");
        }
    }

    /**
     * This returns getMainThreadDispatcher() under the async.executor.Dispatcher type, re-read from AppComponent
     * on each get().
     */
    private static class DispatcherProvider implements Provider<async.executor.Dispatcher>{

        private final AppComponent component;

        DispatcherProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public async.executor.Dispatcher get() {
            return Preconditions.checkNotNull(this.component.getMainThreadDispatcher(),
                    "Cannot return null from a " +
                            "non-@Nullable component method");
        }
    }

    /**
     * Same pattern as the two adapters above: each get() calls getOkHttpClientManager() on
     * AppComponent afresh and returns what the checkNotNull call gives back.
     */
    private static class ClientManagerProvider implements Provider<OkHttpClientManager>{

        private final AppComponent component;

        ClientManagerProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public OkHttpClientManager get() {
            return Preconditions.checkNotNull(this.component.getOkHttpClientManager(),
                    "Cannot return null from a " +
                            "non-@Nullable component method");
        }
    }
}

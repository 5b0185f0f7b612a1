/*
 * Builds the object graph that gives CustomSubjectDialog instances a RememberSubjectsPresenter.
 * The nested Builder collects a required AppComponent and an optional RememberSubjectsModule.
 * build passes both to the private constructor, whose initialize call wires one cached presenter
 * provider. inject then reads that provider and hands its instance to the dialog through
 * CustomSubjectDialogInjector.setRememberSubjectsPresenter, so every dialog injected by one
 * component receives the same presenter.
 */
package com.garmevex.dictate.component;

import com.garmevex.dictate.di.module.RememberSubjectsModule;
import com.garmevex.dictate.di.module.RememberSubjectsPresenterFactory;
import com.garmevex.dictate.rules.presenter.RememberSubjectsPresenter;
import com.garmevex.dictate.rules.presenter.RememberSubjectsPresenterImpl_Factory;
import com.garmevex.dictate.ui.dialog.CustomSubjectDialog;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;

public final class CustomSubjectComponent implements CustomSubjectDialogInjector {
    private Provider<RememberSubjectsPresenter> rememberSubjectsPresenterProvider;

    private CustomSubjectComponent(RememberSubjectsModule rememberSubjectsModuleParam, AppComponent appComponentParam) {
        initialize(rememberSubjectsModuleParam, appComponentParam);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(RememberSubjectsModule rememberSubjectsModuleParam, AppComponent appComponentParam) {
        // The presenter is wrapped in DoubleCheck so it is created once per component.
        this.rememberSubjectsPresenterProvider = DoubleCheck
                .provider(RememberSubjectsPresenterFactory.create(rememberSubjectsModuleParam, RememberSubjectsPresenterImpl_Factory.create()));
    }

    private CustomSubjectDialog injectCustomSubjectDialog(CustomSubjectDialog instance) {
        // The get call builds the presenter on first use only. Injecting dialog A and then dialog
        // B through one component gives both the same object, while a component from a fresh
        // builder().build() builds a new one.
        com.garmevex.dictate.ui.dialog.CustomSubjectDialogInjector.setRememberSubjectsPresenter(instance, this.rememberSubjectsPresenterProvider.get());
        return instance;
    }

    @Override
    public void inject(CustomSubjectDialog customSubjectDialog) {
        injectCustomSubjectDialog(customSubjectDialog);
    }

    public static final class Builder {
        private AppComponent appComponent;

        private RememberSubjectsModule rememberSubjectsModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponentParam) {
            this.appComponent = Preconditions.checkNotNull(appComponentParam);
            return this;
        }

        public CustomSubjectDialogInjector build() {
            // An unset module falls back to a new default instance, whereas appComponent has no
            // default and must be supplied before build.
            if (this.rememberSubjectsModule == null)
                this.rememberSubjectsModule = new RememberSubjectsModule();
            Preconditions.checkBuilderRequirement(this.appComponent, AppComponent.class);
            return new CustomSubjectComponent(this.rememberSubjectsModule, this.appComponent);
        }

        public Builder rememberSubjectsModule(RememberSubjectsModule rememberSubjectsModuleParam) {
            this.rememberSubjectsModule = Preconditions.checkNotNull(rememberSubjectsModuleParam);
            return this;
        }
    }
}

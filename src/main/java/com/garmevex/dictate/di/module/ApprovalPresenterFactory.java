/*
 * Supplies an ApprovalPresenter for injection: get takes an ApprovalPresenterImpl from the held
 * provider, passes it through ApprovalModule, null-checks it and returns it under the interface
 * type.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.presenter.ApprovalPresenter;
import com.garmevex.dictate.rules.presenter.ApprovalPresenterImpl;
import javax.inject.Provider;

public final class ApprovalPresenterFactory implements Factory<ApprovalPresenter> {
    private final ApprovalModule module;

    private final Provider<ApprovalPresenterImpl> provider;

    public ApprovalPresenterFactory(ApprovalModule module, Provider<ApprovalPresenterImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static ApprovalPresenterFactory create(ApprovalModule module, Provider<ApprovalPresenterImpl> provider) {
        return new ApprovalPresenterFactory(module, provider);
    }

    /**
     * Static, so it can be called without building a factory; the object returned is always the
     * approvalPresenterImpl argument itself.
     */
    public static ApprovalPresenter provideApprovalPresenter(ApprovalModule instance, ApprovalPresenterImpl approvalPresenterImpl) {
        instance.provideApprovalPresenter(approvalPresenterImpl);
        // The check runs after the module call, so a null implementation reaches the module before
        // this line sees it.
        Preconditions.checkNotNull(approvalPresenterImpl, "Cannot return null from a non-@Nullable @Provides method");
        return approvalPresenterImpl;
    }

    /**
     * Each call asks the provider afresh, so whether callers share one presenter depends on the
     * provider passed in.
     */
    @Override
    public ApprovalPresenter get() {
        return provideApprovalPresenter(module, provider.get());
    }
}

/*
 * Gives each PlaceholderFragment it injects the presenter cached in this component. The presenter
 * is built on first injection from an AppComponent supplied through the Builder.
 */
package com.garmevex.dictate.component;

import com.garmevex.dictate.di.module.ApprovalModule;
import com.garmevex.dictate.di.module.ApprovalPresenterFactory;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractorImpl_Factory;
import com.garmevex.dictate.rules.presenter.ApprovalPresenter;
import com.garmevex.dictate.rules.presenter.ApprovalPresenterImpl_Factory;
import com.garmevex.dictate.ui.fragment.ApprovalPresenterInjector;
import com.garmevex.dictate.ui.fragment.PlaceholderFragment;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;

/**
 * Approval screen graph. The presenter is built from ApprovalPresenterImpl_Factory with one
 * UpdateTaskInteractor, made from the AppComponent's executor, main thread and OkHttpClientManager.
 */
public final class DaggerApprovalComponent implements UiFragmentInjector {
  private Provider<ApprovalPresenter> approvalPresenter;

  private DaggerApprovalComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    final AppComponent appComponent = builder.appComponent;
    // The three method references act as Providers whose get() calls the AppComponent getter each
    // time, with no Preconditions wrapper as in the other components. The raw Provider cast,
    // covered by the unchecked suppression, lets the Impl factory's result be stored as a Provider
    // of the interface type. DoubleCheck keeps one interactor per component.
    Provider<UpdateTaskInteractor> updateTaskInteractor = DoubleCheck.provider((Provider) UpdateTaskInteractorImpl_Factory.create(
        appComponent::getInteractorRunner, appComponent::getMainThreadDispatcher, appComponent::getOkHttpClientManager));
    this.approvalPresenter =
        DoubleCheck.provider(
            ApprovalPresenterFactory.create(
                builder.approvalModule, ApprovalPresenterImpl_Factory.create(updateTaskInteractor)));
  }

  private PlaceholderFragment injectPlaceholderFragment(
      PlaceholderFragment instance) {
    // approvalPresenter is cached, so every fragment injected by one component shares the same
    // presenter.
    ApprovalPresenterInjector.setApprovalPresenter(instance, approvalPresenter.get());
    return instance;
  }

  @Override
  public void inject(PlaceholderFragment placeholderFragment) {
    injectPlaceholderFragment(placeholderFragment);
  }

  public static final class Builder {
    private ApprovalModule approvalModule;

    private AppComponent appComponent;

    private Builder() {}

    public UiFragmentInjector build() {
      // ApprovalModule defaults to a new instance, while AppComponent has no default and goes to
      // checkBuilderRequirement. A null appComponent would throw in initialize as soon as the
      // method references are formed.
      if (approvalModule == null) {
        this.approvalModule = new ApprovalModule();
      }
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerApprovalComponent(this);
    }

    public Builder approvalModule(ApprovalModule approvalModule) {
      this.approvalModule = Preconditions.checkNotNull(approvalModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}

/*
 * Builds the user manual list screen's graph from an AppComponent and injects its cached presenter
 * into UserManualListFragment. Adapter Providers forward the AppComponent's runner, dispatcher and
 * client manager to a list interactor and a download interactor, which in turn feed one presenter.
 * Module-backed providers are cached with DoubleCheck and Impl factories are not. initialize must
 * assign each provider before passing it on.
 */
package com.garmevex.dictate.component;

import com.garmevex.dictate.di.module.DownloadUserManualInteractorProvider;
import com.garmevex.dictate.di.module.ListUserManualInteractorFactory;
import com.garmevex.dictate.di.module.UserManualModule;
import com.garmevex.dictate.di.module.UserManualPresenterFactory;
import com.garmevex.dictate.rules.domain.interactor.DownloadUserManualInteractor;
import com.garmevex.dictate.rules.domain.interactor.DownloadUserManualInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.DownloadUserManualInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.ListUserManualInteractor;
import com.garmevex.dictate.rules.domain.interactor.ListUserManualInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.ListUserManualInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.UserManualPresenter;
import com.garmevex.dictate.rules.presenter.UserManualPresenterImpl;
import com.garmevex.dictate.rules.presenter.UserManualPresenterImpl_Factory;
import com.garmevex.dictate.ui.fragment.UserManualListFragment;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;
import async.executor.Dispatcher;
import async.executor.InteractorRunner;

public final class DaggerUserManualComponent implements UserManualListFragmentInjector {
  /**
   * Fields are declared in a different order from initialize; only the assignment order there
   * matters.
   */
  private Provider<UserManualPresenterImpl> userManualPresenterImpl;

  private Provider<UserManualPresenter> userManualPresenter;

  private Provider<InteractorRunner> interactorRunnerProvider;

  private Provider<Dispatcher> dispatcherProvider;

  private Provider<OkHttpClientManager> okHttpClientProvider;

  private Provider<ListUserManualInteractorImpl> listUserManualInteractorImpl;

  private Provider<ListUserManualInteractor> listUserManualInteractor;

  private Provider<DownloadUserManualInteractorImpl> downloadUserManualInteractorImpl;

  private Provider<DownloadUserManualInteractor> downloadUserManualInteractor;

  private DaggerUserManualComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // Adapters come first, since both Impl factories read them when created; an unassigned field
    // would hand null to the factory.
    this.interactorRunnerProvider = new InteractorRunnerProvider(builder.appComponent);
    this.dispatcherProvider = new DispatcherProvider(builder.appComponent);
    this.okHttpClientProvider = new OkHttpClientManagerProvider(builder.appComponent);
    this.listUserManualInteractorImpl =
        ListUserManualInteractorImpl_Factory.create(
            interactorRunnerProvider, dispatcherProvider, okHttpClientProvider);
    // The module factory is wrapped so that the list interactor is built once per component. The
    // Impl factory on its own creates a new object per call.
    this.listUserManualInteractor =
        DoubleCheck.provider(
            ListUserManualInteractorFactory.create(
                builder.userManualModule, listUserManualInteractorImpl));
    // Uses the same runner, dispatcher and client manager adapters as the list interactor. The two
    // interactors stay independent until the presenter combines them.
    this.downloadUserManualInteractorImpl =
        DownloadUserManualInteractorImpl_Factory.create(
            interactorRunnerProvider, dispatcherProvider, okHttpClientProvider);
    // Cached by DoubleCheck, so the presenter sees one download interactor for the life of the
    // component.
    this.downloadUserManualInteractor =
        DoubleCheck.provider(
            DownloadUserManualInteractorProvider.create(
                builder.userManualModule, downloadUserManualInteractorImpl));
    // Must follow both interactor providers because it takes them as arguments; building it
    // earlier would pass null for each.
    this.userManualPresenterImpl =
        UserManualPresenterImpl_Factory.create(
            listUserManualInteractor, downloadUserManualInteractor);
    // The presenter is cached per component, so every fragment injected by one component shares
    // it.
    this.userManualPresenter =
        DoubleCheck.provider(
            UserManualPresenterFactory.create(
                builder.userManualModule, userManualPresenterImpl));
  }

  private UserManualListFragment injectUserManualListFragment(UserManualListFragment instance) {
    // The qualified name points to the fragment's injector in ui.fragment. The simple name here
    // would resolve to the UserManualListFragmentInjector interface this component implements.
    com.garmevex.dictate.ui.fragment.UserManualListFragmentInjector.setPresenter(instance, userManualPresenter.get());
    return instance;
  }

  @Override
  public void inject(UserManualListFragment taskFragment) {
    // Calling this again, with the same or another fragment, sets the same cached presenter.
    injectUserManualListFragment(taskFragment);
  }

  public static final class Builder {
    private UserManualModule userManualModule;

    private AppComponent appComponent;

    private Builder() {}

    public UserManualListFragmentInjector build() {
      // UserManualModule defaults to a new instance. appComponent has no default and is passed to
      // checkBuilderRequirement.
      if (userManualModule == null) {
        this.userManualModule = new UserManualModule();
      }
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerUserManualComponent(this);
    }

    public Builder userManualModule(UserManualModule userManualModule) {
      this.userManualModule = Preconditions.checkNotNull(userManualModule);
      return this;
    }

    /**
     * Stores the AppComponent whose getters every adapter below calls.
     */
    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  /**
   * Fetches the runner from the AppComponent on each get() and passes it through
   * Preconditions.checkNotNull with a message naming the non-null component method rule.
   */
  private static class InteractorRunnerProvider implements Provider<InteractorRunner> {
    private final AppComponent appComponent;

    InteractorRunnerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public InteractorRunner get() {
      return Preconditions.checkNotNull(
          appComponent.getInteractorRunner(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same forwarding, for getOkHttpClientManager.
   */
  private static class OkHttpClientManagerProvider implements Provider<OkHttpClientManager> {
    private final AppComponent appComponent;

    OkHttpClientManagerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public OkHttpClientManager get() {
      return Preconditions.checkNotNull(
          appComponent.getOkHttpClientManager(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same forwarding, for getMainThreadDispatcher.
   */
  private static class DispatcherProvider implements Provider<Dispatcher> {
    private final AppComponent appComponent;

    DispatcherProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Dispatcher get() {
      return Preconditions.checkNotNull(
          appComponent.getMainThreadDispatcher(), "Cannot return null from a non-@Nullable component method");
    }
  }
}

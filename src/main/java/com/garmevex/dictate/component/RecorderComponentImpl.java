/*
 * Builds the graph that gives OldRecorderFragment and RecorderFragment a DialogRouter. initialize
 * wraps the router binding in DoubleCheck once, and both inject overloads read from that provider.
 * Within one component, both fragment types therefore receive the same router object. The builder
 * defaults RecorderRouterModule when unset and requires an AppComponent.
 */
package com.garmevex.dictate.component;

import com.garmevex.dictate.navigation.DialogRouter;
import com.garmevex.dictate.core.navigation.DialogRouterImpl_Factory;
import com.garmevex.dictate.di.module.RecorderRouterFactory;
import com.garmevex.dictate.di.module.RecorderRouterModule;
import com.garmevex.dictate.ui.fragment.OldRecorderFragment;
import com.garmevex.dictate.ui.fragment.OldRecorderFragmentInjector;
import com.garmevex.dictate.ui.fragment.RecorderFragment;
import com.garmevex.dictate.ui.fragment.RecorderFragmentInjector;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;

/**
 * Dependency graph for both recorder fragments. It holds one binding: a DialogRouter built by
 * RecorderRouterFactory from DialogRouterImpl_Factory, which takes no inputs.
 */
public final class RecorderComponentImpl
    implements com.garmevex.dictate.component.RecorderFragmentInjector {
  private Provider<DialogRouter> dialogRouterProvider;

  private RecorderComponentImpl(RecorderRouterModule recorderRouterModule, AppComponent appComponent) {

    initialize(recorderRouterModule, appComponent);

  }

  public static RecorderComponentBuilder builder() {
    return new RecorderComponentBuilder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final RecorderRouterModule recorderRouterModule,
      final AppComponent appComponent){

    this.dialogRouterProvider = DoubleCheck.provider(RecorderRouterFactory.create(recorderRouterModule,
        DialogRouterImpl_Factory.create()));
  }

  private OldRecorderFragment injectOldRecorderFragment(OldRecorderFragment instance) {
    OldRecorderFragmentInjector.setDialogRouter(instance, dialogRouterProvider.get());
    return instance;
  }

  private RecorderFragment injectRecorderFragment(RecorderFragment instance) {
    RecorderFragmentInjector.setDialogRouter(instance, dialogRouterProvider.get());
    return instance;
  }

  /**
   * Overloads are picked at compile time by the argument's static type: a RecorderFragment
   * reference lands here, an OldRecorderFragment reference in the overload below.
   */
  @Override
  public void inject(RecorderFragment fragment) {
    injectRecorderFragment(fragment);
  }

  @Override
  public void inject(OldRecorderFragment fragment) {
    injectOldRecorderFragment(fragment);
  }

  public static final class RecorderComponentBuilder {
    private RecorderRouterModule recorderFragmentModule;

    private AppComponent appComponent;

    private RecorderComponentBuilder() {
    }

    /**
     * Despite its name, the setter takes a RecorderRouterModule, the only module this component
     * uses.
     */
    public RecorderComponentBuilder setRecorderFragmentModule(
        RecorderRouterModule recorderFragmentModule) {
      this.recorderFragmentModule = Preconditions.checkNotNull(recorderFragmentModule);
      return this;
    }

    public RecorderComponentBuilder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * RecorderRouterModule falls back to a new instance; AppComponent has no fallback and goes
     * through checkBuilderRequirement. Example: builder().setAppComponent(c).build() uses c with a
     * fresh router module.
     */
    public com.garmevex.dictate.component.RecorderFragmentInjector build() {
      if (recorderFragmentModule == null) {
        this.recorderFragmentModule = new RecorderRouterModule();
      }

      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new RecorderComponentImpl(recorderFragmentModule, appComponent);
    }
  }
}

/*
 * Builds the object graph that supplies a PlaybackService with its presenter. The builder defaults
 * PlaybackModule when unset and requires an AppComponent. initialize adapts the parent's
 * InteractorRunner and main-thread Dispatcher into providers and feeds them to
 * PlaybackInteractorImpl. It then passes the DoubleCheck-scoped interactor into the presenter
 * factory, whose result is scoped too. inject(PlaybackService) reads that presenter and hands it
 * to the service.audio PlaybackServiceInjector.
 */
package com.garmevex.dictate.component;

import async.executor.Dispatcher;
import async.executor.InteractorRunner;
import com.garmevex.dictate.di.module.PlaybackInteractorProvider;
import com.garmevex.dictate.di.module.PlaybackModule;
import com.garmevex.dictate.di.module.PlaybackPresenterProvider;
import com.garmevex.dictate.rules.domain.interactor.PlaybackInteractor;
import com.garmevex.dictate.rules.domain.interactor.PlaybackInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.PlaybackInteractorImpl_Factory;
import com.garmevex.dictate.rules.presenter.PlaybackPresenter;
import com.garmevex.dictate.rules.presenter.PlaybackPresenterImpl;
import com.garmevex.dictate.rules.presenter.PlaybackPresenterImpl_Factory;
import com.garmevex.dictate.service.audio.PlaybackService;
import com.garmevex.dictate.service.audio.PlaybackServiceInjector;
import dagger.internal.DoubleCheck;
import app.provider.Preconditions;
import javax.inject.Provider;

/**
 * The interface implemented here is the component-package PlaybackServiceInjector. The same-named
 * class imported from service.audio is a different type, used only to set the presenter on the
 * service.
 */
public final class PlaybackComponentImpl implements com.garmevex.dictate.component.PlaybackServiceInjector {
  private Provider<InteractorRunner> interactorRunnerProvider;

  private Provider<Dispatcher> dispatcherProvider;

  private Provider<PlaybackInteractorImpl> playbackInteractorImpl;

  private Provider<PlaybackInteractor> playbackInteractor;

  private Provider<PlaybackPresenterImpl> playbackPresenterImpl;

  private Provider<PlaybackPresenter> playbackPresenter;

  /**
   * Private, so only PlaybackComponentBuilder.build() creates instances. Neither argument is
   * stored as a field, because initialize captures both inside the providers it creates.
   */
  private PlaybackComponentImpl(PlaybackModule playbackModule, AppComponent appComponent) {

    initialize(playbackModule, appComponent);

  }

  public static PlaybackComponentBuilder builder() {
    return new PlaybackComponentBuilder();
  }

  /**
   * Each line passes on providers assigned above it, so reordering would hand a factory a null
   * provider. The interactor needs InteractorRunner and Dispatcher but no OkHttpClientManager.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final PlaybackModule playbackModule, final AppComponent appComponent){

    this.interactorRunnerProvider = new PlaybackInteractorRunnerProvider(appComponent);
    this.dispatcherProvider = new PlaybackDispatcherProvider(appComponent);
    this.playbackInteractorImpl = PlaybackInteractorImpl_Factory.create(interactorRunnerProvider, dispatcherProvider);
    this.playbackInteractor = DoubleCheck.provider(PlaybackInteractorProvider.create(playbackModule,
        playbackInteractorImpl));
    // The presenter factory receives the scoped playbackInteractor, not playbackInteractorImpl, so
    // the presenter uses the interactor cached by this component.
    this.playbackPresenterImpl = PlaybackPresenterImpl_Factory.create(playbackInteractor);
    this.playbackPresenter = DoubleCheck.provider(PlaybackPresenterProvider.create(playbackModule, playbackPresenterImpl));
  }

  /**
   * playbackPresenter is a DoubleCheck provider, so injecting a second service from the same
   * component gives it the same presenter object.
   */
  private PlaybackService injectPlaybackService(PlaybackService instance) {
    PlaybackServiceInjector.injectPlaybackPresenter(instance, playbackPresenter.get());
    return instance;
  }

  @Override
  public void inject(PlaybackService service) {
    injectPlaybackService(service);
  }

  public static final class PlaybackComponentBuilder {
    private PlaybackModule playbackModule;

    private AppComponent appComponent;

    private PlaybackComponentBuilder() {
    }

    public PlaybackComponentBuilder setPlaybackModule(PlaybackModule playbackModule) {
      this.playbackModule = Preconditions.checkNotNull(playbackModule);
      return this;
    }

    public PlaybackComponentBuilder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * PlaybackModule falls back to a new default instance; AppComponent has no fallback and goes
     * through checkBuilderRequirement. Example: builder().setAppComponent(c).build() uses c and a
     * fresh PlaybackModule.
     */
    public com.garmevex.dictate.component.PlaybackServiceInjector build() {
      if (playbackModule == null) {
        this.playbackModule = new PlaybackModule();
      }

      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new PlaybackComponentImpl(playbackModule, appComponent);
    }
  }

  /**
   * Asks the parent for its InteractorRunner on each get() and checks the result with checkNotNull
   * before returning it. Whether that runner is shared between calls is decided by AppComponent,
   * not here.
   */
  private static class PlaybackInteractorRunnerProvider implements Provider<InteractorRunner> {
    private final AppComponent component;

    PlaybackInteractorRunnerProvider(AppComponent component) {
      this.component = component;
    }

    @Override
    public InteractorRunner get() {
      InteractorRunner provided = component.getInteractorRunner();
      Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable component method");
      return provided;
    }
  }

  /**
   * Same pattern as the runner adapter, reading getMainThreadDispatcher() instead.
   */
  private static class PlaybackDispatcherProvider implements Provider<Dispatcher> {
    private final AppComponent component;

    PlaybackDispatcherProvider(AppComponent component) {
      this.component = component;
    }

    @Override
    public Dispatcher get() {
      Dispatcher provided = component.getMainThreadDispatcher();
      Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable component method");
      return provided;
    }
  }
}

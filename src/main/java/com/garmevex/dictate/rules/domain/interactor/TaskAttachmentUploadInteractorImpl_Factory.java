/*
 * Factory that Dagger uses to obtain TaskAttachmentUploadInteractorImpl. The three providers
 * supply the interactor runner, the main-thread dispatcher and the OkHttpClientManager. create()
 * wraps them, and each get() resolves them and passes the results through newInstance() to the
 * interactor's constructor.
 */
package com.garmevex.dictate.rules.domain.interactor;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import async.executor.Dispatcher;

import async.executor.InteractorRunner;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Supplies TaskAttachmentUploadInteractorImpl from three providers and caches nothing, so every get() constructs a fresh
 * interactor.
 */
public final class TaskAttachmentUploadInteractorImpl_Factory implements Factory<TaskAttachmentUploadInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<Dispatcher> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * Stores the providers as given and queries none of them, so building the factory resolves no
   * dependency.
   */
  public TaskAttachmentUploadInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public TaskAttachmentUploadInteractorImpl get() {
    // Resolution happens on every call in argument order: runner, dispatcher, client. An exception
    // from any provider propagates, and no interactor is returned.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static TaskAttachmentUploadInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<Dispatcher> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new TaskAttachmentUploadInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Bypasses the providers: the caller supplies resolved instances.
   */
  public static TaskAttachmentUploadInteractorImpl newInstance(InteractorRunner interactorExecutor, Dispatcher mainThread,
      OkHttpClientManager okHttpClientManager) {
    return new TaskAttachmentUploadInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}

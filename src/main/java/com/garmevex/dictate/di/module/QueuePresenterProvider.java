/*
 * Gives Dagger a QueuePresenter by taking a QueuePresenterImpl from implProvider and passing it
 * through QueueModule. The returned presenter is the same object the provider produced, typed as
 * the interface.
 */
package com.garmevex.dictate.di.module;

import com.garmevex.dictate.rules.presenter.QueuePresenter;
import com.garmevex.dictate.rules.presenter.QueuePresenterImpl;
import app.provider.Preconditions;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class QueuePresenterProvider implements Factory<QueuePresenter> {
  private final QueueModule module;

  private final Provider<QueuePresenterImpl> implProvider;

  public QueuePresenterProvider(QueueModule module, Provider<QueuePresenterImpl> implProvider) {
    this.module = module;
    this.implProvider = implProvider;
  }

  public static QueuePresenterProvider create(QueueModule module,
      Provider<QueuePresenterImpl> implProvider) {
    return new QueuePresenterProvider(module, implProvider);
  }

  public static QueuePresenter provideQueuePresenter(QueueModule instance,
      QueuePresenterImpl impl) {
    // Runs the module's provide method and ignores what it returns, then null-checks impl with the
    // message below before returning it.
    instance.provideQueuePresenter(impl);
    Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
    return impl;
  }

  @Override
  public QueuePresenter get() {
    return provideQueuePresenter(module, implProvider.get());
  }
}

/*
 * Dagger factory for OkHttpClientManager with no upstream dependencies: each get() asks
 * OkHttpClientModule to build the manager and returns it through Preconditions.checkNotNull.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

public final class OkHttpClientManagerProvider implements Factory<OkHttpClientManager> {
  private final OkHttpClientModule module;

  public OkHttpClientManagerProvider(OkHttpClientModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClientManager get() {
    return provideOkHttpClientManager(module);
  }

  public static OkHttpClientManagerProvider create(OkHttpClientModule module) {
    return new OkHttpClientManagerProvider(module);
  }

  public static OkHttpClientManager provideOkHttpClientManager(OkHttpClientModule instance) {
    // Unlike most factories in this package, the value returned is the module's own result, so the
    // module decides the instance.
    return Preconditions.checkNotNull(instance.provideOkHttpClientManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Each get() calls providePushNotificationService on the stored module and returns its
 * FirebaseTokenFetcher. The module is the factory's only state and is reused for every call.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.service.pushNotification.FirebaseTokenFetcher;

/**
 * Factory for FirebaseTokenFetcher through MainModule.providePushNotificationService, which needs
 * nothing else from the graph.
 */
public final class PushNotificationServiceFactory implements Factory<FirebaseTokenFetcher> {
  private final MainModule module;

  public PushNotificationServiceFactory(MainModule module) {
    this.module = module;
  }

  /**
   * Nothing is cached, so every call gets whatever the module returns on that call.
   */
  @Override
  public FirebaseTokenFetcher get() {
    return providePushNotificationService(module);
  }

  public static PushNotificationServiceFactory create(MainModule module) {
    return new PushNotificationServiceFactory(module);
  }

  /**
   * A null from the module is rejected with the message below.
   */
  public static FirebaseTokenFetcher providePushNotificationService(MainModule instance) {
    return Preconditions.checkNotNull(instance.providePushNotificationService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

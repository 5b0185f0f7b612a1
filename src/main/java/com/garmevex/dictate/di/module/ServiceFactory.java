/*
 * Holds one static helper that reads the Play Core AppUpdateManager from AppUpdateModule and
 * returns it after a checkNotNull call; no instance state exists.
 */
package com.garmevex.dictate.di.module;

import app.provider.Preconditions;

public final class ServiceFactory {

  public ServiceFactory() {

  }

  /** Proxies {@link AppUpdateModule#getAppUpdateManager()}. */
  public static com.google.android.play.core.appupdate.AppUpdateManager provideService(AppUpdateModule instance) {
    return Preconditions.checkNotNull(instance.getAppUpdateManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

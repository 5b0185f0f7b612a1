/*
 * Records the most recently resumed activity in one static field that
 * ActivityHelper.resolveActivity reads, so every tracker instance shares it. Only the resume,
 * pause and destroy callbacks act; the other callbacks are empty.
 */
package app.devicereport;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the current activity so it can be used.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

  private static Activity currentActivity = null;
  public static Activity getCurrentActivity() {
    return currentActivity;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public void onActivityStarted(Activity activity) {
  }

  @Override
  public void onActivityStopped(Activity activity) {
  }

  @Override
  public void onActivityResumed(Activity activity) {
    currentActivity = activity;
  }

  @Override
  public void onActivityPaused(Activity activity) {
    // Identity check: pausing an activity other than the one last resumed leaves the recorded
    // activity in place.
    if (currentActivity == activity) {
      currentActivity = null;
    }
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    if (currentActivity == activity) {
      currentActivity = null;
    }
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
  }
}

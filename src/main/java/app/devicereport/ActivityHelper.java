package app.devicereport;

import android.app.Activity;
import android.os.Build;

/**
 * Selects an activity to be used to access certain Android APIs.
 */
public class ActivityHelper {

  /**
   * Returns the activity that should be used.
   *
   * <p>For API 14 and above the activity is obtained via an {@link ActivityTracker},
   * below API 14, or while no activity is tracked, {@code activity} is returned.
   */
  static Activity resolveActivity(Activity activity) {
    // On API 14 and above the tracked activity is returned. Nothing registers the tracker, so the
    // argument is used while no activity is tracked.
    if (android.os.Build.VERSION.SDK_INT >= 14 && ActivityTracker.getCurrentActivity() != null) {
      return ActivityTracker.getCurrentActivity();
    } else {
      return activity;
    }
  }
}

/*
 * Entry point that starts a device validation and reports its outcome through a
 * ValidationCallback. start picks the activity to use, then runValidation checks two
 * preconditions, a non-null activity and an active network. If either check fails, onError is
 * called at once on the caller's thread. Otherwise a DataCollector is built with the activity and
 * API key, given a ServerValidator as its callback, and started.
 */
package app.garmerex.validation;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import app.devicereport.ActivityTracker;
import app.devicereport.DataCollector;

public class DeviceValidator {

    public static void start(String apiKey, Activity activity, ValidationCallback callback) {
        activity = resolveActivity(activity);
        runValidation(apiKey, activity, callback);
    }

    private static Activity resolveActivity(Activity activity) {
        // From API 14 the tracked current activity replaces the argument. Nothing registers the
        // tracker, so the argument is used while no activity is tracked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && ActivityTracker.getCurrentActivity() != null) {
            return ActivityTracker.getCurrentActivity();
        }
        return activity;
    }

    /**
     * Counts a network that is still connecting as available; no active network gives a null
     * NetworkInfo and so false.
     */
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    private static void runValidation(String apiKey, Activity activity, ValidationCallback callback) {
        // The activity check runs first because isNetworkAvailable needs a non-null Context.
        if (activity == null) {
            callback.onError("No activity provided");
        } else if (!isNetworkAvailable(activity)) {
            callback.onError("No Internet Connection");
        } else {
            // The ServerValidator must be registered before start2, since it is what receives the
            // collected data.
            DataCollector dataCollector = new DataCollector(activity, apiKey);
            dataCollector.addCallback(new ServerValidator(activity, callback));
            dataCollector.start2();
        }
    }
}

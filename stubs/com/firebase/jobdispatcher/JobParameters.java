// Stand-in for firebase-jobdispatcher (not on Maven Central): jobs are handed to Google Play services the way its
// GooglePlayDriver does, as a broadcast to the com.google.android.gms package asking it to schedule or cancel.
package com.firebase.jobdispatcher;

public interface JobParameters {
    String getService();

    String getTag();
}

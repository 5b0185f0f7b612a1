// Stand-in for firebase-jobdispatcher (not on Maven Central): jobs are handed to Google Play services the way its
// GooglePlayDriver does, as a broadcast to the com.google.android.gms package asking it to schedule or cancel.
package com.firebase.jobdispatcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class GooglePlayDriver implements Driver {
    static final String ACTION_SCHEDULE = "com.google.android.gms.gcm.ACTION_SCHEDULE";
    static final String GMS_PACKAGE = "com.google.android.gms";

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    @Override
    public int schedule(Job job) {
        Intent request = request("SCHEDULE_TASK");
        request.putExtra("tag", job.getTag());
        request.putExtra("service", job.getService());
        // Every schedule asks to replace a job with the same tag, whereas the library sends the
        // job's own replace-current flag, which is false by default.
        request.putExtra("update_current", true);
        request.putExtra("persisted", job.getLifetime() == Lifetime.FOREVER);
        request.putExtra("trigger_type", job.isRecurring() ? 1 : 0);
        request.putExtra("window_start", job.getTrigger().getWindowStart());
        request.putExtra("window_end", job.getTrigger().getWindowEnd());
        request.putExtra("constraints", job.getConstraints());
        // Only the policy is sent, whereas the library also sends the initial and maximum backoff.
        request.putExtra("retry_policy", job.getRetryStrategy().getPolicy());
        context.sendBroadcast(request);
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }

    @Override
    public int cancelAll() {
        context.sendBroadcast(request("CANCEL_ALL"));
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }

    private Intent request(String schedulerAction) {
        Intent intent = new Intent(ACTION_SCHEDULE).setPackage(GMS_PACKAGE);
        intent.putExtra("scheduler_action", schedulerAction);
        intent.putExtra("component", new ComponentName(context, "com.firebase.jobdispatcher.GooglePlayReceiver"));
        intent.putExtra("source", 8);
        return intent;
    }
}

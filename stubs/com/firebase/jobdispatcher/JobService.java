// Stand-in for firebase-jobdispatcher (not on Maven Central): jobs are handed to Google Play services the way its
// GooglePlayDriver does, as a broadcast to the com.google.android.gms package asking it to schedule or cancel.
// Google Play services runs a scheduled job by starting its service with the job's "tag"; onStartJob answers whether
// work goes on, and jobFinished (or a false answer) ends the run.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("tag")) {
            final String tag = intent.getStringExtra("tag");
            final String service = getClass().getName();
            JobParameters job = new JobParameters() {
                @Override
                public String getService() {
                    return service;
                }

                @Override
                public String getTag() {
                    return tag;
                }
            };
            if (!onStartJob(job)) {
                stopSelfResult(startId);
            }
        }
        return START_NOT_STICKY;
    }

    /** needsReschedule is what Play services would be told; this run ends. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        stopSelf();
    }
}

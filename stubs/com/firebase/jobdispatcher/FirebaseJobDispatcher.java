// Stand-in for firebase-jobdispatcher (not on Maven Central): jobs are handed to Google Play services the way its
// GooglePlayDriver does, as a broadcast to the com.google.android.gms package asking it to schedule or cancel.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    public static final int CANCEL_RESULT_SUCCESS = 0;

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        return driver.schedule(job);
    }

    /** Schedules the job, throwing ScheduleFailedException when the driver refuses it. */
    public void mustSchedule(Job job) {
        if (schedule(job) != SCHEDULE_RESULT_SUCCESS) {
            throw new ScheduleFailedException();
        }
    }

    public int cancelAll() {
        return driver.cancelAll();
    }

    public static final class ScheduleFailedException extends RuntimeException {
        public ScheduleFailedException() {
            super("Failed to schedule the job");
        }
    }
}

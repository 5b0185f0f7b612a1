// Stand-in for firebase-jobdispatcher (not on Maven Central): jobs are handed to Google Play services the way its
// GooglePlayDriver does, as a broadcast to the com.google.android.gms package asking it to schedule or cancel.
package com.firebase.jobdispatcher;

public final class Job {
    private final String service;
    private final String tag;
    private final int lifetime;
    private final boolean recurring;
    private final JobTrigger.ExecutionWindowTrigger trigger;
    private final RetryStrategy retryStrategy;
    private final int[] constraints;

    private Job(Builder builder) {
        service = builder.service.getName();
        tag = builder.tag;
        lifetime = builder.lifetime;
        recurring = builder.recurring;
        trigger = builder.trigger;
        retryStrategy = builder.retryStrategy;
        constraints = builder.constraints;
    }

    public String getService() {
        return service;
    }

    public String getTag() {
        return tag;
    }

    public int getLifetime() {
        return lifetime;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public JobTrigger.ExecutionWindowTrigger getTrigger() {
        return trigger;
    }

    public RetryStrategy getRetryStrategy() {
        return retryStrategy;
    }

    public int[] getConstraints() {
        return constraints;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private int lifetime = Lifetime.UNTIL_NEXT_BOOT;
        private boolean recurring;
        /**
         * Without setTrigger, the window here is 0 to 30 seconds, whereas the library's builder
         * defaults to running at once.
         */
        private JobTrigger.ExecutionWindowTrigger trigger = Trigger.executionWindow(0, 30);
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private int[] constraints = new int[0];

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setTrigger(JobTrigger.ExecutionWindowTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = constraints;
            return this;
        }

        /** As the dispatcher's validator does: a job needs a service and a tag of at most 100 characters. */
        public Job build() {
            // Only service and tag are checked here, whereas the library's validator checks more,
            // such as the trigger of a recurring job.
            if (service == null) {
                throw new IllegalArgumentException("Job has no service");
            }
            if (tag == null || tag.length() > 100) {
                throw new IllegalArgumentException("Job tag must be set and at most 100 characters");
            }
            return new Job(this);
        }
    }
}

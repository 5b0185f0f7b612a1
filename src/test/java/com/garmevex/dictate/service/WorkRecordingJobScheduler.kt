package com.garmevex.dictate.service

import android.app.job.JobInfo
import android.app.job.JobWorkItem
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler

/**
 * Robolectric's JobScheduler keeps the job but drops the work a JobIntentService enqueues; this
 * one also keeps the work, so a test can hand it to the service as the system would.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class WorkRecordingJobScheduler : ShadowJobScheduler.ShadowJobSchedulerImpl() {
    @Implementation
    override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
        enqueued.add(job to work)
        return super.enqueue(job, work)
    }

    companion object {
        val enqueued: MutableList<Pair<JobInfo, JobWorkItem>> = mutableListOf()
    }
}

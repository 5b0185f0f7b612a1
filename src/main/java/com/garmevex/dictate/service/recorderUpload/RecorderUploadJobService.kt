/*
 * Scheduled job that finds completed tasks of the current valid user whose upload is unfinished or
 * failed. It hands their UUIDs to RecorderUploadService as an AddUpload request. getPendingUuids
 * reads them from Realm, and onStartJob starts the upload service in the foreground only when the
 * list is non-empty. The job is then finished with a request to reschedule.
 */
package com.garmevex.dictate.service.recorderUpload

import android.content.Intent
import androidx.core.content.ContextCompat
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import io.realm.Realm

class RecorderUploadJobService: JobService() {

    private fun getPendingUuids(): List<String> {
        val realm = Realm.getDefaultInstance()
        val uuids = with(realm) {
           loadValidUser()?.run {
                val userId = id
                // Statuses that still need upload work; a task counts as pending only if its
                // uploadStatus is one of these.
                val status = arrayOf(
                        UploadStatus.UPLOAD_ERROR.value, UploadStatus.UPLOAD_NEEDS_COMPLETE_ERROR.value,
                        UploadStatus.UPLOAD_CREATE_ERROR.value,
                        UploadStatus.UPLOAD_NOT_NOTIFIED.value, UploadStatus.MIX_ERROR.value,
                        UploadStatus.UPLOAD_PENDENT.value, UploadStatus.NOT_READY.value,
                        UploadStatus.UPLOADING.value, UploadStatus.READY_TO_UPLOAD.value
                )
              where(TaskQueue::class.java).takeIf { it.count() != 0L }?.run {
                    // User and completed flag are filtered in Realm, while status is filtered
                    // afterwards in memory. An empty queue table or no matches gives null, which
                    // becomes an empty list on return.
                    equalTo("userId", userId)
                    equalTo("completed", true)
                    findAll().asSequence().filter { status.contains(it.uploadStatus) }
                            .map { it.uuid }
                            .toList().takeUnless(Collection<*>::isEmpty)
                }
            }
        }
        // The realm is closed before returning; the result holds only UUID strings.
        realm.close()
        return uuids ?: emptyList()
    }

    /**
     * Returning false means an interrupted job is not retried.
     */
    override fun onStopJob(job: JobParameters): Boolean = false

    override fun onStartJob(job: JobParameters): Boolean {
        getPendingUuids().run {
            takeIf { isNotEmpty() }?.let {
                Intent(this@RecorderUploadJobService, RecorderUploadService::class.java).also {
                    it.action = "AddUpload"
                    it.putExtra("uuids", toTypedArray())
                }.let { ContextCompat.startForegroundService(applicationContext, it) }
            }
        }.also {
            // jobFinished with needsReschedule true runs on every start, whether or not pending
            // uploads were found.
            jobFinished(job, true)
        }
        return true
    }
}

/*
 * The log is stored before the send, so a log passed in the intent can go out in the same run.
 * onCreate injects the client manager before any work is handled.
 */
package com.garmevex.dictate.service.logs

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.garmevex.dictate.AppGraph
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.appendWhisperLog
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import javax.inject.Inject

/**
 * Stores the WhisperLog passed in the "WhisperLog" extra, if any, then sends every stored log.
 */
class SendLogsService : JobIntentService() {
    companion object {
        fun launcher(context: Context, work: Intent) {
            // This job id must stay fixed for this class and differ from the ids of the other
            // JobIntentService classes.
            JobIntentService.enqueueWork(context, SendLogsService::class.java, 1577, work)
        }
    }

    @Inject
    lateinit var okHttpClientManager: OkHttpClientManager

    override fun onCreate() {
        AppGraph.from(this).appComponent().injectSendLogsService(this)
        super.onCreate()
    }

    override fun onHandleWork(intent: Intent) {
        // A job without the extra stores nothing and only sends.
        intent.getParcelableExtra<WhisperLog>("WhisperLog")?.let { appendWhisperLog(it) }
        sendAllLogs(okHttpClientManager.instance)
    }
}

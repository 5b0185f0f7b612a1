/*
 * Each queued job runs onHandleWork on a background thread, after onCreate has injected the client
 * manager. The job opens its own Realm instance, reads the user's TaskQueue rows and stores a
 * single WhisperLog made from them. It closes Realm on every path before any network call.
 */
package com.garmevex.dictate.service.logs

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.garmevex.dictate.AppGraph
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.service.websocket.MonitorWebSocketService
import io.realm.Realm
import org.threeten.bp.Instant
import java.util.Date
import javax.inject.Inject

/**
 * Logs the state of the user's task queue as stored on the device, one line per task, sends the
 * logs, and on request reports the same lines to the web socket service.
 */
class LogDatabaseService : JobIntentService() {
    companion object {
        fun launcher(context: Context, work: Intent) {
            // JobIntentService expects this id to stay fixed for this class and to differ from the
            // other services' ids, such as 1014 for LogFilesService and 1577 for SendLogsService.
            JobIntentService.enqueueWork(context, LogDatabaseService::class.java, 1013, work)
        }
    }

    @Inject
    lateinit var okHttpClientManager: OkHttpClientManager

    override fun onCreate() {
        // Injection comes before super.onCreate, so okHttpClientManager is set before any work is
        // handled.
        AppGraph.from(this).appComponent().injectLogDatabaseService(this)
        super.onCreate()
    }

    override fun onHandleWork(intent: Intent) {
        val realm = Realm.getDefaultInstance()
        // A "userId" extra takes precedence; otherwise the stored valid user's id is used, or -1
        // when there is none. The default is computed even when the extra is present.
        val userId = intent.getIntExtra("userId", loadValidUser(realm)?.id ?: -1)
        // With no user nothing is logged or sent, but the Realm instance opened above still has to
        // be closed.
        if (userId == -1) {
            realm.close()
            return
        }

        val taskQueues = realm.where(TaskQueue::class.java).equalTo("userId", userId).findAll()
        // The count comes first, so a user with no queues still logs "Task queues: 0".
        val lines = mutableListOf("Task queues: ${taskQueues.size}")
        taskQueues.forEach {
            lines.add(
                "${it.uuid}: taskId ${it.idAtServer}, completed ${it.completed}, upload status ${it.uploadStatus}, " +
                    "parts sent ${it.partsSent}, retries ${it.uploadRetry}, layers ${it.layers.size}, " +
                    "attachments ${it.taskAttachments.size}"
            )
        }
        val date = Date(Instant.now().toEpochMilli())

        realm.executeTransaction {
            // Realm allows the insert only inside a write transaction. The whole summary becomes
            // one entry under a "Database status" heading.
            realm.insert(WhisperLog(userId, -1, "", date, "Database status:\n\n" + lines.joinToString("\n")))
        }

        realm.close()

        // This runs after the insert has been committed, so the new entry is already stored when
        // the logs are sent.
        sendAllLogs(okHttpClientManager.instance)

        // Defaults to false. When set, the lines are also sent to MonitorWebSocketService.
        if (intent.getBooleanExtra("NotifyWebSocket", false)) {
            // Separator rows frame the lines, and the spread turns them into varargs, so each goes
            // out as its own message.
            val statusMessages = mutableListOf("##################", "Database status", "------------------")
            statusMessages.addAll(lines)
            statusMessages.add("------------------")
            MonitorWebSocketService.Launcher.notifyActionCompleted(applicationContext, *statusMessages.toTypedArray())
        }
    }
}

package com.garmevex.dictate.service.logs

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.garmevex.dictate.AppGraph
import com.garmevex.dictate.extensions.getFilesDirPath
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.service.websocket.MonitorWebSocketService
import io.realm.Realm
import org.threeten.bp.Instant
import java.io.File
import java.util.Date
import javax.inject.Inject

/**
 * Logs the files the app keeps in its files directory, one line per file with its size, sends
 * the logs, and on request reports the same lines to the web socket service.
 */
class LogFilesService : JobIntentService() {
    companion object {
        fun launcher(context: Context, work: Intent) {
            // JobIntentService needs the same job ID on every enqueue for this class.
            JobIntentService.enqueueWork(context, LogFilesService::class.java, 1014, work)
        }
    }

    @Inject
    lateinit var okHttpClientManager: OkHttpClientManager

    override fun onCreate() {
        AppGraph.from(this).appComponent().injectLogFilesService(this)
        super.onCreate()
    }

    override fun onHandleWork(intent: Intent) {
        val realm = Realm.getDefaultInstance()
        // A "userId" extra overrides the stored user. -1 means neither is present, and nothing is
        // written.
        val userId = intent.getIntExtra("userId", loadValidUser(realm)?.id ?: -1)
        if (userId == -1) {
            realm.close()
            return
        }

        // Paths are relative to the files directory, so "tmp/attachments/a.pdf" shows where an
        // attachment waits.
        val filesDirectory = File(getFilesDirPath(applicationContext))
        val files = filesDirectory.walkTopDown().filter { it.isFile }.sortedBy { it.path }.toList()
        val lines = mutableListOf("Files: ${files.size}")
        files.forEach { lines.add("${it.relativeTo(filesDirectory).path}: ${it.length()} bytes") }
        val date = Date(Instant.now().toEpochMilli())

        realm.executeTransaction {
            realm.insert(WhisperLog(userId, -1, "", date, "Files status:\n\n" + lines.joinToString("\n")))
        }

        realm.close()

        sendAllLogs(okHttpClientManager.instance)

        // Defaults to false. When set, the lines are also sent to MonitorWebSocketService.
        if (intent.getBooleanExtra("NotifyWebSocket", false)) {
            val statusMessages = mutableListOf("##################", "Files status", "------------------")
            statusMessages.addAll(lines)
            statusMessages.add("------------------")
            MonitorWebSocketService.Launcher.notifyActionCompleted(applicationContext, *statusMessages.toTypedArray())
        }
    }
}

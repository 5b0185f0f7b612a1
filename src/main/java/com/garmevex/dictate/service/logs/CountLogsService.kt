/*
 * Adds a log record that states how many logs are stored, then sends all logs. The user id comes
 * from the "userId" extra and falls back to the loaded valid user; with neither, the work ends
 * without writing anything.
 */
package com.garmevex.dictate.service.logs

import android.content.Intent

import androidx.core.app.JobIntentService

import com.garmevex.dictate.AppGraph
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager

import io.realm.Realm

import java.util.Date

import javax.inject.Inject

class CountLogsService : JobIntentService()
{
    @Inject
    lateinit var okHttpClientManager : OkHttpClientManager

    override fun onCreate()
    {
        AppGraph.from(this).injector().inject(this)

        super.onCreate()
    }

    override fun onHandleWork(intent: Intent)
    {
        val realm = Realm.getDefaultInstance()
        val user = loadValidUser(realm)
        // An explicit extra overrides the stored user, and -1 from either source stops the work.
        val userId = intent.getIntExtra("userId", user?.id ?: -1)

        if (userId == -1)
        {
            realm.close()
            return
        }

        // The count is taken before the new record is inserted, so with 5 stored logs the message
        // reads "Count logs: 5" and 6 records exist afterwards.
        val logsCount = realm.where(WhisperLog::class.java).count()
        val date = Date(
            org.threeten.bp.Instant.now().toEpochMilli()
        )

        realm.executeTransaction {
            realm.insert(
                WhisperLog(
                    userId,
                    -1,
                    "",
                    date,
                    "Count logs: $logsCount"
                )
            )
        }

        // The Realm is closed before the logs are sent.
        realm.close()

        sendAllLogs(okHttpClientManager.instance)

        stopSelf()
    }
}

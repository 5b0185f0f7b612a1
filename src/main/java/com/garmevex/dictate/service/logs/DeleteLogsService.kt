/*
 * Deletes a user's logs for a number of days, then sends the remaining logs. It chains the steps
 * through callbacks and stops the service only once sending finishes.
 */
package com.garmevex.dictate.service.logs

import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

import com.garmevex.dictate.AppGraph
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.repository.deleteLogs
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager

import io.realm.Realm

import javax.inject.Inject

class DeleteLogsService : JobIntentService()
{
    companion object
    {
        fun enqueueDelete(context: Context, work: Intent)
        {
            JobIntentService.enqueueWork(context, DeleteLogsService::class.java, 1576, work)
        }
    }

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
        // The Realm is opened only to look up the user and is closed before the asynchronous
        // deletion starts.
        var userId = user?.id ?: -1

        realm.close()

        val extraUserId = intent.getIntExtra("userId", userId)

        // Only a non-negative extra replaces the stored user's id; for example, stored id 4 with
        // an extra of -3 stays 4.
        if (extraUserId >= 0)
            userId = extraUserId

        // Without the "DaysToDelete" extra, 0 is passed to deleteLogs.
        val days = intent.getIntExtra("DaysToDelete", 0)

        // With no valid user and no non-negative extra, the id stays -1 and nothing is deleted.
        if (userId == -1)
            return

        // stopSelf runs only from the sendAllLogs callback, after deleteLogs has reported
        // completion.
        deleteLogs(userId, days) {
            sendAllLogs(okHttpClientManager.instance) {
                stopSelf()
            }
        }
    }
}

/*
 * Background work that deletes the audio data for each UUID passed in the intent. For each
 * deletion it records a WhisperLog for the current valid user, then uploads all logs. Both the
 * fileDir and the uuids extras are required; if either is missing, nothing happens. Dependencies
 * are injected in onCreate before any work runs.
 */
package com.garmevex.dictate.service.recorderUpload

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.garmevex.dictate.AppGraph
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.deleteAudioData
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import io.realm.Realm
import org.threeten.bp.Instant
import java.io.File
import java.util.Date
import javax.inject.Inject

class DeleteLayersService: JobIntentService() {

    @Inject
    lateinit var okHttpClientManager: OkHttpClientManager

    override fun onHandleWork(intent: Intent) {
        val fileDir = intent.getStringExtra("fileDir")
        fileDir?.let {
            intent.getStringArrayExtra("uuids")?.let { uuidArray ->
                val realm = Realm.getDefaultInstance()
                for (uuid in uuidArray) {
                    // Each UUID has its own try block, so a failing deletion is logged and the
                    // loop moves on to the next UUID.
                    try {
                        // The value returned by deleteAudioData is written into the log
                        // description.
                        val query = deleteAudioData(File(fileDir), uuid)
                        realm.executeTransaction {
                            with(realm) {
                                // Without a valid user the transaction writes no log entry for
                                // this UUID.
                                loadValidUser()?.let { user ->

                                    insert(WhisperLog(
                                            user.id, uuid = uuid, date = Date(Instant.now().toEpochMilli()),
                                            taskId = -1, description = "Master file, layer file(s) deleted count files found and deleted: $query"
                                    ))
                                }
                            }
                        }
                    } catch (e: Exception) {
                        LoggerDelegate.emitter?.invoke(e)
                    }
                }
                // The realm is closed once, after all UUIDs. Every stored log is then sent with
                // the injected HTTP client.
                realm.close()
                sendAllLogs(okHttpClientManager.instance)
            }
        }
    }

    override fun onCreate() {
        // Injection happens before super.onCreate, so okHttpClientManager is set before any work
        // is handled.
        AppGraph[this].appComponent().inject(this)
        super.onCreate()
    }

    companion object {
        /**
         * 1575 is this service's JobIntentService job id, which must stay the same across
         * enqueues.
         */
        fun enqueue(context: Context, work: Intent) = JobIntentService.enqueueWork(context,
                DeleteLayersService::class.java, 1575, work)
    }
}

/*
 * DeleteTaskService is started with an intent that holds server task ids. It must remove the
 * matching Task, its TaskQueue with attachments, and the recording's local audio and attachment
 * files, then log each step and stop itself. Realm and the files directory are seeded first, then
 * the service is built and started through Robolectric, and the assertions run only after the stop
 * and the final log line have both been seen.
 */
package com.garmevex.dictate.service

import android.content.Intent
import com.garmevex.dictate.TproApplication
import com.garmevex.dictate.rules.domain.model.AudioMeta
import com.garmevex.dictate.rules.domain.model.LatestTranscription
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.service.recorderUpload.DeleteTaskService
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** DeleteTaskService as the upload service starts it for uploaded tasks: presenter -> DeleteTaskInteractorImpl. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TproApplication::class, shadows = [WorkRecordingJobScheduler::class])
class DeleteTaskServiceTest : ServiceTestSupport() {

    @Test fun uploadedTaskIsDeletedByIdWithItsFilesAndTheDeletionIsLogged() {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                // Task and TaskQueue are tied by the uuid rec-1 and by idAtServer 1002, the id the
                // intent passes.
                it.insertOrUpdate(Task(id = 1002, userId = userId, uuid = "rec-1"))
                it.insertOrUpdate(TaskQueue("rec-1", userId, 1, null, null).apply {
                    idAtServer = 1002
                    taskAttachments.add(TaskAttachment().apply { id = 5; uploadId = "up-5"; fileName = "scan.pdf" })
                })
            }
        }
        // rec-2.opus has no stored task, so finding it still there at the end shows that only
        // rec-1's files go.
        listOf("rec-1.opus", "rec-1_layer_0.wav", "rec-2.opus").forEach { File(app.filesDir, it).writeText(it) }
        val attachment = File(app.filesDir, "tmp/attachments/scan.pdf").apply { parentFile!!.mkdirs(); writeText("pdf") }

        val intent = Intent(app, DeleteTaskService::class.java).putExtra("TasksIdToDelete", intArrayOf(1002))
        val service = Robolectric.buildService(DeleteTaskService::class.java, intent).create().startCommand(0, 1).get()
        await("deleted, logged and stopped") { shadowOf(service).isStoppedBySelf && "[TaskId: 1002] [rec-1] Task deleted using taskId" in sentLogLines() }

        // The file step's log line ends with the deleted-file count: 2, for rec-1.opus and
        // rec-1_layer_0.wav.
        assertTrue(sentLogLines().any { it.startsWith("[TaskId: 1002] [rec-1] Master file, layer file(s) and TaskQueue deleted") && it.endsWith(": 2") })
        assertEquals(listOf("rec-2.opus"), app.filesDir.list()!!.filter { it.startsWith("rec-") })
        assertFalse(attachment.exists())
        Realm.getDefaultInstance().use { realm ->
            val left = listOf(Task::class.java, TaskQueue::class.java, TaskAttachment::class.java, AudioMeta::class.java, LatestTranscription::class.java)
            // All five model classes must count zero, so no row of the task is left in any of
            // them.
            assertEquals(listOf(0L, 0L, 0L, 0L, 0L), left.map { realm.where(it).count() })
        }
    }
}

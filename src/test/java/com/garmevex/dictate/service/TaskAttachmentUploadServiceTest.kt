/*
 * Checks one attachment upload from start to finish. A picked file is passed to startUpload, which
 * only asks Android to start TaskAttachmentUploadService, so the test takes that start request and
 * runs the service itself. A local receiver records each broadcast as its type paired with the
 * attachment it carries, and the test waits until there are two. It then checks the server's
 * record, the stored bytes and that the service stopped itself.
 */
package com.garmevex.dictate.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.garmevex.dictate.TproApplication
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.service.taskAttachment.TaskAttachmentUploadService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TproApplication::class, shadows = [WorkRecordingJobScheduler::class])
class TaskAttachmentUploadServiceTest : ServiceTestSupport() {

    @Test fun pickedFileIsUploadedWithStartAndEndBroadcast() {
        // 3000 bytes that vary by position, so the byte comparison at the end would catch a
        // truncated or reordered copy.
        val picked = folder.newFile("scan.pdf").apply { writeBytes(ByteArray(3000) { (it % 251).toByte() }) }
        val broadcasts = mutableListOf<Pair<String, TaskAttachment>>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The !! operators fail the test if a broadcast lacks either the type extra or the
                // attachment.
                broadcasts += intent.getStringExtra("BroadcastReceiverType")!! to intent.getParcelableExtra<TaskAttachment>(TaskAttachment.TAG)!!
            }
        }, IntentFilter(TaskAttachmentUploadService.broadcastAction()))

        TaskAttachmentUploadService.startUpload(app, 1004, Uri.fromFile(picked), true)
        // Robolectric keeps the start request instead of running the service, so the test takes it
        // from the queue.
        val started = shadowOf(app).nextStartedService
        assertEquals(TaskAttachmentUploadService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(TaskAttachmentUploadService::class.java, started).create().startCommand(0, 1).get()

        // The upload runs while the main looper is idled, so the two broadcasts arrive inside this
        // wait.
        await("upload end") { broadcasts.size == 2 }
        assertEquals(listOf("TaskAttachmentUploadStarted", "TaskAttachmentUploaded"), broadcasts.map { it.first })
        val uploaded = broadcasts[1].second
        assertEquals(1004, uploaded.taskId)
        assertTrue(uploaded.fileName.endsWith(".pdf"))
        // The server's attachment is looked up by the id the end broadcast carried; first throws
        // if the server has no such record.
        val onServer = synchronized(server.state) { server.state.attachments.first { it.id == uploaded.id } }
        assertTrue(onServer.include)
        assertEquals(uploaded.fileMd5, onServer.md5)
        // The stored copy is found by the uploaded file name anywhere under awsDir.
        assertArrayEquals(picked.readBytes(), awsDir.walkTopDown().first { it.isFile && it.name == uploaded.fileName }.readBytes())
        // nothing is left to upload, so the service has stopped
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}

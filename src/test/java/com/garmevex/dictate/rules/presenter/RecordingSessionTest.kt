/*
 * Follows one queue through the recorder screen. Two layers are recorded. Subject, group, document
 * type, priority, note and an attachment are then set through RecorderPresenter, and the
 * attachment dialog leaves the attachment out. Finally the queue is saved as a draft and deleted.
 * Each change is checked only once settle sees it stored, because the updates run as interactors.
 * A second case holds interactor tasks back to check that two queued attachment updates both
 * survive when they run in a row.
 */
package com.garmevex.dictate.rules.presenter

import android.net.Uri
import async.executor.InteractorRunner
import async.executor.InteractorTask
import com.garmevex.dictate.rules.domain.interactor.TaskQueueAttachmentsInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.queryTaskOfUuid
import com.garmevex.dictate.rules.helper.AudioRecordingState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class RecordingSessionTest : RecordingTestSupport() {

    @Test fun queueIsRecordedInTwoLayersDescribedSavedAsDraftAndDeletedWithItsFiles() {
        signIn(41)
        val screen = RecorderScreen()
        val presenter = recorderPresenter()
        val uuid = record(presenter, screen, 8000, listOf(tone(4000, 8000, 40), tone(2000, 3000, 16)))

        storedQueue(uuid)!!.let { queue ->
            assertEquals(41, queue.userId)
            assertEquals(UploadStatus.NOT_READY.value, queue.uploadStatus)
            assertEquals(listOf(0, 1), queue.layers.map { it.position })
            // Times are in milliseconds. 4000 samples at 8000 Hz last 500, so the second layer
            // starts at 500, and its 2000 samples last 250.
            assertEquals(listOf(0L, 500L), queue.layers.map { it.startTime })
            assertEquals(listOf(500L, 250L), queue.layers.map { it.duration })
            assertEquals(listOf(AudioRecordingState.RECORDING_MODE.value, AudioRecordingState.RECORDING_MODE.value), queue.layers.map { it.type })
            // A new queue takes group 7 from the signed-in user's data.
            assertEquals(7, queue.group!!.id)
        }
        assertEquals(750L, presenter.totalDurationOfLoadedTaskQueue())

        presenter.updateSubject(Subject("Noah", "J.", "Brooks", "P-1007", "2001-12-24", "V-88007", "O-5007", null, "Mr.", "M", false, "scheduled"))
        settle("subject") { storedQueue(uuid)?.subject?.visitorId == "P-1007" }
        presenter.updateGroup(8)
        // Changing the group also replaces the document type; for group 8 it becomes 81.
        settle("group and its document type") { storedQueue(uuid)?.documentType?.id == 81 }
        presenter.updateDocumentType(82)
        settle("document type") { storedQueue(uuid)?.documentType?.id == 82 }
        presenter.updatePriority(3)
        settle("priority") { storedQueue(uuid)?.priority == 3 }
        presenter.updateNote("Call the patient back on Monday.")
        settle("note") { storedQueue(uuid)?.note == "Call the patient back on Monday." }
        val picked = temp.newFile("referral.pdf").apply { writeText("%PDF-1.4 referral") }
        presenter.insertTaskAttachment(Uri.fromFile(picked), filesDir, "referral.pdf", true)
        settle("attachment") { storedQueue(uuid)?.taskAttachments?.size == 1 }
        val attachment = storedQueue(uuid)!!.taskAttachments.single()
        // The picked file is copied under filesDir/tmp/attachments with the file name stored on
        // the attachment.
        val attachmentFile = File(filesDir, "tmp/attachments/${attachment.fileName}")
        assertEquals("%PDF-1.4 referral", attachmentFile.readText())
        val md5 = MessageDigest.getInstance("MD5").digest(picked.readBytes()).joinToString("") { "%02x".format(it) }
        // The stored digest is lowercased before comparing, so hex in either case passes.
        assertEquals(md5, attachment.fileMd5.lowercase())
        assertTrue(attachment.include)
        // The recorder's attachment dialog: the list shows it, and it is left out of the transcription.
        var listed: Boolean? = null
        val dialog = RecorderTaskAttachmentsPresenterImpl_Factory.newInstance(TaskQueueAttachmentsInteractorImpl_Factory.newInstance(runner, dispatcher, manager))
        dialog.attachView(object : RecorderTaskAttachmentsPresenter.RecorderTaskAttachmentsView {
            override fun ready() = true
            override fun onTaskAttachmentsLoaded(empty: Boolean) { listed = !empty }
        })
        dialog.loadData(uuid)
        // No settle comes first, so loadData must report the list before it returns.
        assertEquals(true, listed)
        assertTrue(dialog.canTaskAttachmentBeIncluded(attachment.id))
        dialog.includeTaskAttachment(attachment.id, false)
        settle("attachment left out") { storedQueue(uuid)?.taskAttachments?.single()?.include == false }
        dialog.destroy()

        presenter.saveAsDraftTaskQueue(true, false)
        settle("draft saved") { screen.draftSaved }
        assertEquals(UploadStatus.DRAFT.value, storedQueue(uuid)!!.uploadStatus)
        withRealm { realm ->
            val stub = queryTaskOfUuid(realm, uuid)!!
            assertEquals(UploadStatus.DRAFT.value, stub.uploadStatus)
            assertEquals(3, stub.priority)
            // The task row mirrors the queue: priority, the note and attachment flags, the 750 ms
            // total as a double, and the subject's last name in the latest transcription's merge
            // fields.
            assertTrue(stub.hasNotes && stub.hasAttachments)
            assertEquals(750.0, stub.audioMeta!!.duration, 0.0)
            assertEquals("Brooks", stub.latestTranscription!!.mergeFields.lastName)
        }
        // Layer paths are taken now, because the queue is gone after the delete.
        val layerFiles = storedQueue(uuid)!!.layers.map { File(it.address) }
        assertTrue(layerFiles.all { it.exists() })

        presenter.deleteTaskQueue(false)
        settle("deleted") { screen.deleted }
        assertNull(storedQueue(uuid))
        withRealm { assertNull(queryTaskOfUuid(it, uuid)) }
        // Deleting removes the queue, its task row, every layer file and the copied attachment.
        assertFalse(layerFiles.any { it.exists() } || attachmentFile.exists())
    }

    @Test fun twoAttachmentsLeftOutBeforeTheFirstRunAreBothLeftOut() {
        // Keeps each interactor instead of running it, so both updates are queued before either
        // starts.
        val held = mutableListOf<InteractorTask>()
        val interactor = TaskQueueAttachmentsInteractorImpl_Factory.newInstance(object : InteractorRunner {
            override fun execute2(serial: Boolean, interactor: InteractorTask) { held += interactor }
        }, dispatcher, manager)
        val pdf = { id: Int -> TaskAttachment().apply { this.id = id; format = "pdf"; include = true } }
        withRealm { realm -> realm.executeTransaction { it.insertOrUpdate(TaskQueue().apply { uuid = "q-1"; taskAttachments.addAll(listOf(pdf(1), pdf(2))) }) } }
        interactor.includeTaskAttachment("q-1", 1, false)
        interactor.includeTaskAttachment("q-1", 2, false)
        // Runs the held tasks in submission order on the test thread. The assertion needs each
        // update to keep the change the other made.
        held.forEach { it.run() }
        assertEquals(listOf(false, false), storedQueue("q-1")!!.taskAttachments.map { it.include })
    }
}

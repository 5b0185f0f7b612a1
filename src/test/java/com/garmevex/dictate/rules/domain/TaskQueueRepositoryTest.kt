/*
 * Exercises the Realm repository functions for recorded task queues and tasks, against an
 * unencrypted default Realm that setUp empties before each test. The tests build TaskQueue and
 * Task rows directly, then call the functions that create, update, mark and delete them. They
 * check how a queue is tied to its stub task by uuid, and later to the server task by id. They
 * also check how stale upload states are repaired, and which tasks each list query returns and in
 * what order.
 */
package com.garmevex.dictate.rules.domain

import com.garmevex.dictate.rules.domain.model.Layer
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.model.event.TaskStatus
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.createOrUpdateStubTask
import com.garmevex.dictate.rules.domain.repository.deleteInvalidPendentTaskQueue
import com.garmevex.dictate.rules.domain.repository.deleteTask
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.migration.prepareRealmIfNeeded
import com.garmevex.dictate.rules.domain.repository.queryApprovalTasks
import com.garmevex.dictate.rules.domain.repository.queryDraftTasks
import com.garmevex.dictate.rules.domain.repository.queryQueueTasks
import com.garmevex.dictate.rules.domain.repository.queryTaskOfId
import com.garmevex.dictate.rules.domain.repository.queryTaskOfUuid
import com.garmevex.dictate.rules.domain.repository.replaceStubTask
import com.garmevex.dictate.rules.domain.repository.updateTaskQueue
import com.garmevex.dictate.rules.domain.repository.updateInvalidTask
import com.garmevex.dictate.rules.domain.repository.updateUploadStatus
import com.garmevex.dictate.rules.helper.nameOfMasterFile
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class TaskQueueRepositoryTest {

    private lateinit var realm: Realm

    @Before
    fun setUp() {
        // Init and prepareRealmIfNeeded must run before getDefaultInstance opens the database.
        // deleteAll then clears any rows left by an earlier test.
        Realm.init(RuntimeEnvironment.getApplication())
        prepareRealmIfNeeded(encrypt = false, keyProvider = null)
        realm = Realm.getDefaultInstance()
        realm.executeTransaction { it.deleteAll() }
    }

    @After
    fun tearDown() = realm.close()

    /** Creates a queue row as CreateTaskQueueInteractorImpl and InsertLayerInteractorImpl do. */
    private fun createQueue(uuid: String, userId: Int = 5, withLayer: Boolean = true) = realm.executeTransaction {
        // The uuid is passed as the queue's primary key value.
        val queue = it.createObject(TaskQueue::class.java, uuid)
        queue.userId = userId
        // The queue starts with idAtServer -1. In these tests only the first updateTaskQueue call
        // replaces it.
        queue.idAtServer = -1
        // A layer is what deleteInvalidPendentTaskQueue counts as recorded content. Passing
        // withLayer as false makes an empty queue.
        if (withLayer) queue.layers.add(it.createObject(Layer::class.java).apply { address = "$uuid-0.wav" })
    }

    /**
     * Builds a detached Task whose uuid is u followed by its id. Callers override uuid to tie the
     * task to a queue. at sets createdAt in milliseconds, which the ordering checks rely on.
     */
    private fun task(id: Int, userId: Int, status: TaskStatus, upload: UploadStatus = UploadStatus.UPLOADED, at: Long = 0) =
        Task(id = id, createdAt = Date(at), status = status.value, uploadStatus = upload.value, userId = userId, uuid = "u$id", latestTranscription = null)

    @Test
    fun queueRowIsCreatedFoundUpdatedAndDeletedWithItsLayersAndAttachments() {
        createQueue("rec-1")
        realm.executeTransaction {
            val queue = getTaskQueue(it, "rec-1")!!
            queue.subject = it.createObject(Subject::class.java).apply { name = "Ann" }
            queue.taskAttachments.add(it.copyToRealm(TaskAttachment().apply { id = 9; fileName = "scan.pdf" }))
            // The upload step stores what the server gave back.
            updateTaskQueue(it, 77, "rec-1", "server-file")
        }
        val stored = getTaskQueue(realm, "rec-1")!!
        // The update also sets the status to UPLOADING and copies the server id 77 onto the
        // queue's attachments.
        assertEquals(listOf(77, "server-file", UploadStatus.UPLOADING.value, 77),
            stored.run { listOf(idAtServer, fileName, uploadStatus, taskAttachments[0].taskId) })

        // Deleting by uuid removes the queue together with its layers, attachments and subject,
        // and it writes a log entry.
        deleteTask("rec-1")

        assertNull(getTaskQueue(realm, "rec-1"))
        assertEquals(listOf(0L, 0L, 0L), listOf(Layer::class.java, TaskAttachment::class.java, Subject::class.java).map { realm.where(it).count() })
        assertEquals("User deleted task", realm.where(WhisperLog::class.java).findFirst()?.description)
    }

    @Test
    fun uploadStatusReachesTheStubByUuidThenTheServerTaskByIdAndAGivenServerIdStays() {
        createQueue("rec-2")
        // The stub has id -1 and shares the queue's uuid, which is how updateUploadStatus finds it
        // first.
        realm.executeTransaction { it.insertOrUpdate(task(-1, 5, TaskStatus.NEW, UploadStatus.DRAFT).apply { uuid = "rec-2" }) }
        updateUploadStatus("rec-2", UploadStatus.READY_TO_UPLOAD.value)
        assertEquals(UploadStatus.READY_TO_UPLOAD.value, queryTaskOfUuid(realm, "rec-2")?.uploadStatus)

        // As CreateCredentialStep does on the server's answer, then again on a retry.
        realm.executeTransaction {
            updateTaskQueue(it, 40, "rec-2", "first")
            replaceStubTask(it, 40, "rec-2")
            // The retry with 41 and second must leave the stored 40 and first untouched, as
            // asserted below.
            updateTaskQueue(it, 41, "rec-2", "second")
        }
        assertEquals(listOf(40, "first"), getTaskQueue(realm, "rec-2")!!.run { listOf(idAtServer, fileName) })

        // After replaceStubTask the status reaches the server task through id 40, and the queue
        // row gets the same status.
        updateUploadStatus("rec-2", UploadStatus.UPLOADED.value)
        assertEquals(UploadStatus.UPLOADED.value, queryTaskOfId(realm, 40)?.uploadStatus)
        assertEquals(UploadStatus.UPLOADED.value, getTaskQueue(realm, "rec-2")?.uploadStatus)
    }

    @Test
    fun aStubUpdatedWithoutADurationKeepsItsRecordedDuration() {
        val subject = Subject("Ivy", "", "Novak", "P-9", "1970-01-01", "", "", null, "", null, false, null)
        realm.executeTransaction {
            // The first call stores a duration of 12000.0. The second call passes no duration, and
            // the stored duration must survive it.
            createOrUpdateStubTask(it, 1, "rec-3", 5, subject, UploadStatus.DRAFT, 12000.0, "", false)
            // As CreateTaskInteractorImpl does when the upload starts: no duration is given.
            createOrUpdateStubTask(it, 1, "rec-3", 5, subject, UploadStatus.UPLOADING, note = "", hasAttachments = false)
        }
        assertEquals(12000.0, queryTaskOfUuid(realm, "rec-3")!!.audioMeta!!.duration, 0.0)
    }

    @Test
    fun staleUploadStatesOfTheUserTurnIntoTheirErrors() {
        realm.executeTransaction { it.insertOrUpdate(User(id = 5, token = "t")) }
        val masterDir = File(RuntimeEnvironment.getApplication().cacheDir, "masters").apply { mkdirs() }
        // Longer than the parts sent so far (none); "sent" has no master file left.
        File(masterDir, nameOfMasterFile("sending")).writeBytes(ByteArray(10))
        listOf("pending", "sent", "sending").forEach { createQueue(it) }
        realm.executeTransaction {
            it.insertOrUpdate(listOf(
                task(-1, 5, TaskStatus.NEW, UploadStatus.UPLOAD_PENDENT).apply { uuid = "pending" },
                task(-2, 5, TaskStatus.NEW, UploadStatus.UPLOADING).apply { uuid = "sent" },
                task(-3, 5, TaskStatus.NEW, UploadStatus.UPLOADING).apply { uuid = "sending" }
            ))
        }

        // The changed uuids come back in no fixed order, so they are sorted before the comparison.
        assertEquals(listOf("pending", "sending", "sent"), updateInvalidTask(masterDir.path, emptyList()).sorted())
        // UPLOAD_PENDENT turns into UPLOAD_ERROR. UPLOADING turns into UPLOAD_NEEDS_COMPLETE_ERROR
        // when the master file is gone, and into UPLOAD_ERROR when the file is still there.
        assertEquals(listOf(UploadStatus.UPLOAD_ERROR, UploadStatus.UPLOAD_NEEDS_COMPLETE_ERROR, UploadStatus.UPLOAD_ERROR).map { it.value },
            listOf("pending", "sent", "sending").map { queryTaskOfUuid(realm, it)!!.uploadStatus })
        // The queue row of sent gets the same status as its task.
        assertEquals(UploadStatus.UPLOAD_NEEDS_COMPLETE_ERROR.value, getTaskQueue(realm, "sent")!!.uploadStatus)
    }

    @Test
    fun emptyUnfinishedQueuesAreDroppedOnlyWhenThereAreSeveral() {
        realm.executeTransaction { it.insertOrUpdate(User(id = 5, token = "t")) }
        createQueue("empty-1", withLayer = false)
        // With only one empty queue for user 5, nothing is deleted.
        deleteInvalidPendentTaskQueue(realm)
        assertTrue(getTaskQueue(realm, "empty-1") != null)

        createQueue("empty-2", withLayer = false)
        createQueue("recorded")
        createQueue("other-user", userId = 6, withLayer = false)
        // User 5 now has two empty queues and one with a layer. Both empty queues go, the recorded
        // one stays, and user 6's empty queue is not touched.
        deleteInvalidPendentTaskQueue(realm)

        assertEquals(listOf("other-user", "recorded"), realm.where(TaskQueue::class.java).findAll().map { it.uuid }.sorted())
    }

    @Test
    fun queueDraftAndApprovalListsHoldEachOfTheUsersTasksOnceNewestFirst() {
        // Every refresh of the sync writes the server's list again.
        repeat(2) {
            // The same ids are written twice, yet each list below must hold each id only once.
            realm.executeTransaction {
                it.insertOrUpdate(listOf(
                    task(1, 5, TaskStatus.NEW, at = 1), task(2, 5, TaskStatus.VR, at = 2),
                    task(3, 5, TaskStatus.PENDING, UploadStatus.DRAFT, at = 3),
                    task(4, 5, TaskStatus.WFA, at = 4), task(5, 5, TaskStatus.WFSA, at = 5),
                    task(6, 6, TaskStatus.WFSA, at = 6), task(7, 6, TaskStatus.NEW, at = 7)
                ))
            }
        }
        // For user 5, NEW and VR go to the queue list, the PENDING draft goes to drafts, and WFA
        // and WFSA go to approval. Each list is sorted newest createdAt first, and user 6's tasks
        // never appear.
        assertEquals(listOf(2, 1), queryQueueTasks(realm, 5).map { it.id })
        assertEquals(listOf(3), queryDraftTasks(realm, 5).map { it.id })
        assertEquals(listOf(5, 4), queryApprovalTasks(realm, 5).map { it.id })
    }
}

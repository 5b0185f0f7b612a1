/*
 * Covers task review from the detail screen, the field editor and the queue, all through real
 * interactors built on TaskJobsTestBase's executor, main thread and client. Each test first syncs
 * the author's tasks into the local store, then drives presenters whose views append lines to one
 * events list. Each step is checked in three places: the events, the server's task state, and the
 * local Task and TaskQueue rows read back with localTask. The last test swaps in a client whose
 * interceptor refuses only the task list request. It shows that a send-back and an approval are
 * still answered while reloading the list fails.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.RejectTaskInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.SendBackTaskInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.TaskDetailInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.TaskEditorInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractorImpl
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.TaskDetail
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import io.realm.Realm
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TaskDetailTest : TaskJobsTestBase() {

    /**
     * Collects callbacks from the detail, editor and queue views in one ordered list, so
     * assertions can compare order as well as content.
     */
    private val events = mutableListOf<String>()
    private var shownDetail: TaskDetail? = null

    /**
     * Records the loaded detail and the editable flag; the first test expects updateEditDocument
     * before showTaskDetail.
     */
    private val detailView = object : TaskDetailPresenter.TaskDetailView {
        override fun ready() = true
        override fun showInvalidToken() { events += "invalid token" }
        override fun showLoading() {}
        override fun showTaskDetail(taskDetail: TaskDetail, displayEditApproval: Boolean) {
            shownDetail = taskDetail
            events += "detail editable=$displayEditApproval"
        }
        override fun updateEditDocument(enable: Boolean) { events += "edit approval $enable" }
        override fun showTaskValueUpdated(taskUpdated: Boolean) { events += "approved $taskUpdated" }
        override fun showTaskUpdated() {}
        override fun showTaskDetailError(error: ErrorMessage) { events += "detail error ${error.message}" }
        override fun showTaskUpdateError(error: ErrorMessage) { events += "update error ${error.message}" }
        override fun showSendBackError(error: ErrorMessage, message: String) { events += "send back error ${error.message}" }
        override fun showSendBackSuccessful() { events += "sent back" }
    }

    private val editorView = object : TaskEditorPresenter.TaskEditorView {
        override fun ready() = true
        override fun onChangesSaved() { events += "saved" }
        override fun onError(message: ErrorMessage) { events += "save error ${message.message}" }
    }

    /**
     * tasksMixing returns null and most callbacks log, so the last test can assert that no error,
     * exception or invalid-token line appeared.
     */
    private val queueView = object : QueuePresenter.QueueView {
        override fun ready() = true
        override fun tasksMixing(): List<String>? = null
        override fun onTaskReset(idTask: String, idIcon: Int) { events += "reset $idTask $idIcon" }
        override fun onTasksEmpty() {}
        override fun onTasksLoaded() {}
        override fun onTaskRejected() {}
        override fun onTaskNotReset() { events += "not reset" }
        override fun onTaskDiscarded(taskRejected: Boolean) {}
        override fun notifyInvalidToken() { events += "invalid token" }
        override fun onError(message: ErrorMessage?) { events += "error ${message?.message}" }
        override fun notifyException(ex: Exception?) { events += "exception $ex" }
        override fun onPriorityUpdated(priority: Int) { events += "priority updated" }
        override fun onUpdatePriorityError(message: ErrorMessage?, priority: Int) { events += "priority error ${message?.message}" }
    }

    /**
     * A fresh presenter per step keeps one task loaded per instance; all share detailView and so
     * the same events list.
     */
    private fun detailPresenter() = TaskDetailPresenterImpl(
        TaskDetailInteractorImpl(executor, mainThread, clientManager),
        UpdateTaskInteractorImpl(executor, mainThread, clientManager),
        SendBackTaskInteractorImpl(executor, mainThread, clientManager)
    ).apply { attachView(detailView) }

    /**
     * resume is called here, and the test reads queue.tasks right after construction without
     * awaiting.
     */
    private fun queuePresenter() = QueuePresenterImpl(
        UpdateTaskInteractorImpl(executor, mainThread, clientManager),
        UpdateTaskPriorityInteractorImpl(executor, mainThread, clientManager),
        RejectTaskInteractorImpl(executor, mainThread, clientManager)
    ).apply { attachView(queueView); resume() }

    /**
     * copyFromRealm returns an unmanaged copy, so the Task can still be read after use closes the
     * Realm; null means the task is not on the device.
     */
    private fun localTask(id: Int): Task? = Realm.getDefaultInstance().use { realm ->
        realm.where(Task::class.java).equalTo("id", id).findFirst()?.let { realm.copyFromRealm(it) }
    }

    @Test
    fun detailAndFieldsLoad_aFieldIsEditedAndSaved_thenTheTaskIsApproved() {
        syncTasks()
        val detail = detailPresenter()
        // loadTask only picks the id; requestTaskDetailIfNeeded sends the request.
        detail.loadTask(1004)
        detail.requestTaskDetailIfNeeded()
        await("detail") { shownDetail != null }
        assertEquals(listOf("edit approval true", "detail editable=true"), events)
        // order lists every field, while staticFields holds the two subject name fields, which are
        // also at its head.
        assertEquals(listOf("subject_first_name", "subject_last_name", "findings", "plan"), shownDetail!!.order)
        assertEquals(listOf("subject_first_name", "subject_last_name"), shownDetail!!.staticFields)

        // The editor screen gets the detail the detail screen loaded, as its navigation passes it.
        val editor = TaskEditorPresenterImpl(TaskEditorInteractorImpl(executor, mainThread, clientManager))
        editor.setView(editorView)
        editor.setTaskId(1004)
        // The editor gets the detail object the detail presenter loaded and does not fetch it
        // again.
        editor.setTaskDetail(detail.taskDetail)
        // The index comes from the editor's possible order; with the order above, "plan" is at
        // index 3.
        editor.update(editor.getPossibleOrder().indexOf("plan"), "Repeat ECG in 6 weeks.")
        editor.saveChanges()
        await("save") { "saved" in events }
        assertEquals("Repeat ECG in 6 weeks.", server.state.tasks.first { it.id == 1004 }.fields["plan"])

        // true approves; the next assertions expect the server flag set and the task gone from
        // local storage.
        detail.updateTaskStatus(true)
        await("approval") { "approved true" in events }
        assertTrue(server.state.tasks.first { it.id == 1004 }.approved)
        // The approved task leaves the author's task list, so it is gone from the device too.
        assertNull(localTask(1004))
    }

    @Test
    fun rejectSendBackWithReason_priorityChange_andReset() {
        syncTasks()
        // updateTaskStatus(false) rejects, and the server then marks 1005 as "rejected".
        detailPresenter().apply { loadTask(1005); updateTaskStatus(false) }
        await("reject") { "approved false" in events }
        assertEquals("rejected", server.state.tasks.first { it.id == 1005 }.status)

        // A send-back with a reason returns 1004 to pending both on the server and locally, and
        // stores the reason as the task's last comment.
        detailPresenter().apply { loadTask(1004); sendBackTask("Please add the dosage.", true) }
        await("send back") { "sent back" in events }
        assertEquals("pending", server.state.tasks.first { it.id == 1004 }.status)
        assertEquals("Please add the dosage.", server.state.comments.last { it.taskId == 1004 }.text)
        assertEquals("pending", localTask(1004)!!.status)

        // The queue now lists 1004, 1003 and 1002, newest first.
        val queue = queuePresenter()
        assertEquals(listOf(1004, 1003, 1002), queue.tasks!!.map { it.id })
        // Positions follow the list above: index 1 is task 1003, and its priority becomes 3 on the
        // server and in the local copy.
        queue.updateTaskPriority(1, 3)
        await("priority") { "priority updated" in events }
        assertEquals(3, server.state.tasks.first { it.id == 1003 }.priority)
        assertEquals(3, localTask(1003)!!.priority)

        // 1002's recording is still on the device, so resetting it readies that recording for a new upload.
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { it.insertOrUpdate(TaskQueue("q-1002", userId, 2, null, null).apply { idAtServer = 1002; uploadStatus = UploadStatus.UPLOADED.value }) }
        }
        // Index 2 is task 1002, whose TaskQueue row q-1002 was just marked uploaded with
        // idAtServer 1002.
        queue.resetTask(2)
        await("reset") { events.any { it.startsWith("reset") } }
        // The reset event carries the recording uuid and the server id.
        assertEquals("reset q-1002 1002", events.last())
        assertEquals(UploadStatus.READY_TO_UPLOAD.value, localTask(1002)!!.uploadStatus)
        Realm.getDefaultInstance().use { realm ->
            val taskQueue = realm.where(TaskQueue::class.java).equalTo("uuid", "q-1002").findFirst()!!
            // After the reset the row has no server id (-1) and is READY_TO_UPLOAD, as is the
            // local Task 1002.
            assertEquals(-1, taskQueue.idAtServer)
            assertEquals(UploadStatus.READY_TO_UPLOAD.value, taskQueue.uploadStatus)
        }
        assertTrue(events.none { "error" in it || "exception" in it || "invalid" in it })
    }

    @Test
    fun aSendBackAndAnApprovalAreAnsweredWhileTheTaskListCannotBeReloaded() {
        syncTasks()
        // The server takes the send-back and the approval, but cannot list the author's tasks for a while.
        val listUnavailable = Interceptor { chain ->
            val request = chain.request()
            if (request.url.encodedPath == "/api/mobile/tasks/getAuthorTasks") {
                Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(503).message("Service Unavailable")
                    .body("Service Unavailable".toResponseBody()).build()
            } else {
                chain.proceed(request)
            }
        }
        val app = RuntimeEnvironment.getApplication()
        // The interceptor is passed as useRetry, and the callback completes at once, so failed
        // list reloads end without waiting.
        val client = OkHttpClientManager(app.filesDir.path, app.cacheDir, { _, completed, _ -> completed() }, useRetry = listUnavailable)
        fun presenter() = TaskDetailPresenterImpl(
            TaskDetailInteractorImpl(executor, mainThread, client),
            UpdateTaskInteractorImpl(executor, mainThread, client),
            SendBackTaskInteractorImpl(executor, mainThread, client)
        ).apply { attachView(detailView) }

        presenter().apply { loadTask(1004); sendBackTask("Please add the dosage.", true) }
        await("send back") { "sent back" in events }
        assertEquals("pending", server.state.tasks.first { it.id == 1004 }.status)

        presenter().apply { loadTask(1005); updateTaskStatus(true) }
        // Either an approval or an update error is accepted, since the list reload fails; the
        // server must still record 1005 as approved.
        await("an answer to the approval") { events.any { it.startsWith("approved") || it.startsWith("update error") } }
        assertTrue(server.state.tasks.first { it.id == 1005 }.approved)
    }
}

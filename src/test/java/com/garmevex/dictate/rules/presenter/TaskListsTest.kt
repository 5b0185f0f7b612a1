/*
 * Checks that the queue, approval and draft list presenters show what Realm holds and refresh when
 * it changes. The first test reads both task lists right after resume, then changes task 1002 on
 * the server and approves 1004 through the detail presenter. That approval reloads the author's
 * tasks, so 1002 moves from the queue list to the approval list and 1004 drops out. The second
 * test stores three task queues, two for the signed-in user and one for user 52. It saves them as
 * drafts through the save interactor, then checks the draft list and a deletion. All views append
 * to one events list, which the assertions compare.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.di.module.RecordingMixerModule
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskQueueInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.interactor.RejectTaskInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.SaveDraftTaskQueueInteractor
import com.garmevex.dictate.rules.domain.interactor.SaveDraftTaskQueueInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.interactor.SendBackTaskInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.TaskDetailInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.mappable.OpusComplexity
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskDetail
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import io.realm.Realm
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TaskListsTest : TaskJobsTestBase() {

    private val events = mutableListOf<String>()

    /**
     * Reports queue callbacks into events; tasksMixing returns null, so no task is reported as
     * mixing.
     */
    private val queueView = object : QueuePresenter.QueueView {
        override fun ready() = true
        override fun tasksMixing(): List<String>? = null
        override fun onTaskReset(idTask: String, idIcon: Int) { events += "reset $idTask $idIcon" }
        override fun onTasksEmpty() { events += "queue empty" }
        override fun onTasksLoaded() { events += "queue loaded" }
        override fun onTaskRejected() { events += "queue rejected" }
        override fun onTaskNotReset() { events += "not reset" }
        override fun onTaskDiscarded(taskRejected: Boolean) {}
        override fun notifyInvalidToken() { events += "invalid token" }
        override fun onError(message: ErrorMessage?) { events += "error ${message?.message}" }
        override fun notifyException(ex: Exception?) { events += "exception $ex" }
        override fun onPriorityUpdated(priority: Int) { events += "priority updated $priority" }
        override fun onUpdatePriorityError(message: ErrorMessage?, priority: Int) { events += "priority error ${message?.message}" }
    }

    private val approvalView = object : ApprovalPresenter.ApprovalView {
        override fun ready() = true
        override fun onTasksLoaded() { events += "approval loaded" }
        override fun onTasksEmpty() { events += "approval empty" }
        override fun showNoUser(show: Boolean) {}
        override fun showError(error: ErrorMessage) { events += "approval error ${error.message}" }
    }

    private val detailView = object : TaskDetailPresenter.TaskDetailView {
        override fun ready() = true
        override fun showInvalidToken() { events += "invalid token" }
        override fun showLoading() {}
        override fun showTaskDetail(taskDetail: TaskDetail, displayEditApproval: Boolean) {}
        override fun updateEditDocument(enable: Boolean) {}
        override fun showTaskValueUpdated(taskUpdated: Boolean) { events += "approved $taskUpdated" }
        override fun showTaskUpdated() {}
        override fun showTaskDetailError(error: ErrorMessage) { events += "detail error ${error.message}" }
        override fun showTaskUpdateError(error: ErrorMessage) { events += "update error ${error.message}" }
        override fun showSendBackError(error: ErrorMessage, message: String) {}
        override fun showSendBackSuccessful() {}
    }

    @Test
    fun queueAndApprovalListsShowTheirTasksAndFollowChanges() {
        syncTasks()
        // resume comes after attachView, so the presenter has a ready view to report its first
        // load to.
        val queue = QueuePresenterImpl(
            UpdateTaskInteractorImpl(executor, mainThread, clientManager),
            UpdateTaskPriorityInteractorImpl(executor, mainThread, clientManager),
            RejectTaskInteractorImpl(executor, mainThread, clientManager)
        ).apply { attachView(queueView); resume() }
        val approval = ApprovalPresenterImpl(UpdateTaskInteractorImpl(executor, mainThread, clientManager)).apply { attachView(approvalView); resume() }

        // The NEW task 1001 has no recording on this device, so the first sync leaves it out.
        assertEquals(listOf(1003, 1002), queue.tasks!!.map { it.id })
        assertEquals(listOf(1005, 1004), approval.getTasks()!!.map { it.id })
        // "queue loaded" comes before "approval loaded", matching the order in which the
        // presenters were resumed.
        assertEquals(listOf("queue loaded", "approval loaded"), events)

        // Meanwhile 1002 was transcribed; approving 1004 reloads the author's tasks and both lists follow.
        server.state.tasks.first { it.id == 1002 }.status = "wfa"
        val detail = TaskDetailPresenterImpl(
            TaskDetailInteractorImpl(executor, mainThread, clientManager),
            UpdateTaskInteractorImpl(executor, mainThread, clientManager),
            SendBackTaskInteractorImpl(executor, mainThread, clientManager)
        ).apply { attachView(detailView); loadTask(1004) }
        // true approves; the detail view turns the result into "approved true".
        detail.updateTaskStatus(true)
        await("approval") { "approved true" in events }
        // Worked example: the queue goes from [1003, 1002] to [1003], and approval from [1005,
        // 1004] to [1005, 1002].
        await("lists") { queue.tasks!!.map { it.id } == listOf(1003) && approval.getTasks()!!.map { it.id } == listOf(1005, 1002) }
        // The approval also shows on the server as status "completed".
        assertEquals("completed", server.state.tasks.first { it.id == 1004 }.status)
    }

    private val draftView = object : DraftPresenter.DraftView {
        override fun ready() = true
        override fun onTasksLoaded() { events += "drafts loaded" }
        override fun showNoUser(show: Boolean) {}
        override fun onTasksEmpty() { events += "drafts empty" }
        override fun onRecordingMixError(index: Int) {}
        override fun onTaskQueueDeleted() { events += "draft deleted" }
        override fun onRecordingMixStarted(uuid: String) {}
        override fun onRecordingMixedToUpload(uuid: String) {}
        // The app's files dir; rec-a's recording is written here and its deletion is checked
        // below.
        override val fileDir: String get() = RuntimeEnvironment.getApplication().filesDir.path
        override fun opusComplexity() = OpusComplexity(2, 5)
    }

    /** Saves a recorded queue as a draft, as the recorder screen does. */
    private fun saveDraft(uuid: String) {
        var saved = false
        // uuid is set on the interactor before execute, and the error callback fails the test at
        // once.
        SaveDraftTaskQueueInteractorImpl_Factory.newInstance(executor, mainThread).apply { this.uuid = uuid }
            .execute(object : SaveDraftTaskQueueInteractor.Callback {
                override fun taskQueueSavedDraft() { saved = true }
                override fun taskQueueSaveDraftError() = throw AssertionError("draft $uuid not saved")
            })
        // The save completes off the test thread, so the flag is polled through await.
        await("draft $uuid saved") { saved }
    }

    @Test
    fun draftListShowsTheUsersSavedDraftsAndFollowsChanges() {
        syncTasks()
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r -> listOf("rec-a" to userId, "rec-b" to userId, "rec-c" to 52).forEach { r.insertOrUpdate(TaskQueue(it.first, it.second, 1, null, null)) } }
        }
        val recording = File(draftView.fileDir, "rec-a.opus").apply { writeText("opus") }
        val drafts = DraftPresenterImpl_Factory.newInstance(
            UpdateTaskPriorityInteractorImpl_Factory.newInstance(executor, mainThread, clientManager),
            RecordingMixerModule().provideRecordingMixerInteractorBuilder(executor, mainThread),
            DeleteTaskQueueInteractorImpl_Factory.newInstance(executor, mainThread)
        ).apply { attachView(draftView); resume() }
        // The stored queues are not listed until they are saved as drafts.
        assertEquals(listOf("drafts empty"), events)

        // Each draft gets its own local id beside the synced tasks; another user's draft stays out.
        listOf("rec-a", "rec-c", "rec-b").forEach { saveDraft(it); Thread.sleep(5) }
        await("drafts listed") { drafts.tasks!!.map { it.uuid } == listOf("rec-b", "rec-a") }
        assertEquals("drafts loaded", events.last())

        // Index 1 of [rec-b, rec-a] is rec-a, the draft whose recording file was written above.
        drafts.deleteTask(drafts.getTask(1)!!)
        await("draft deleted") { "draft deleted" in events && drafts.tasks!!.map { it.uuid } == listOf("rec-b") }
        // Deleting the draft removes both its recording file and its TaskQueue row.
        assertFalse(recording.exists())
        Realm.getDefaultInstance().use { assertNull(getTaskQueue(it, "rec-a")) }
    }
}

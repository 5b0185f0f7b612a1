package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.RejectTaskInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.SendBackTaskInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.TaskDetailInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractorImpl
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskDetail
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskListsTest : TaskJobsTestBase() {

    private val events = mutableListOf<String>()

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
        val queue = QueuePresenterImpl(
            UpdateTaskInteractorImpl(executor, mainThread, clientManager),
            UpdateTaskPriorityInteractorImpl(executor, mainThread, clientManager),
            RejectTaskInteractorImpl(executor, mainThread, clientManager)
        ).apply { attachView(queueView); resume() }
        val approval = ApprovalPresenterImpl(UpdateTaskInteractorImpl(executor, mainThread, clientManager)).apply { attachView(approvalView); resume() }

        // The NEW task 1001 has no recording on this device, so the first sync leaves it out.
        assertEquals(listOf(1003, 1002), queue.tasks!!.map { it.id })
        assertEquals(listOf(1005, 1004), approval.getTasks()!!.map { it.id })
        assertEquals(listOf("queue loaded", "approval loaded"), events)

        // Meanwhile 1002 was transcribed; approving 1004 reloads the author's tasks and both lists follow.
        server.state.tasks.first { it.id == 1002 }.status = "wfa"
        val detail = TaskDetailPresenterImpl(
            TaskDetailInteractorImpl(executor, mainThread, clientManager),
            UpdateTaskInteractorImpl(executor, mainThread, clientManager),
            SendBackTaskInteractorImpl(executor, mainThread, clientManager)
        ).apply { attachView(detailView); loadTask(1004) }
        detail.updateTaskStatus(true)
        await("approval") { "approved true" in events }
        await("lists") { queue.tasks!!.map { it.id } == listOf(1003) && approval.getTasks()!!.map { it.id } == listOf(1005, 1002) }
        assertEquals("completed", server.state.tasks.first { it.id == 1004 }.status)
    }
}

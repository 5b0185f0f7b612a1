/*
 * Drives two failure paths of the presenters against the local test server, with each view
 * appending what it hears to one events list. First, task 1002's attachments are loaded and a
 * download is requested. The server's answer must surface as a download error carrying
 * DownloadRequestResult.QUARANTINE, after "download started" and with no completion. Then the
 * server's tokens are cleared, so the detail presenter's next request fails. The only event must
 * then be "invalid token", and Realm must no longer yield a valid user. await drains the main
 * looper between steps, so each assertion sees every callback posted so far.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.DeleteTaskAttachmentInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.DownloadTaskAttachmentInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.SendBackTaskInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.TaskAttachmentsInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.TaskDetailInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.ToggleIncludeTaskAttachmentInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractorImpl
import com.garmevex.dictate.rules.domain.model.DownloadRequestResult
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.model.TaskDetail
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.helper.TaskAttachmentChange
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskErrorPathsTest : TaskJobsTestBase() {

    /**
     * Shared by both views and cleared between the two parts, so the second assertion sees only
     * the detail screen's events.
     */
    private val events = mutableListOf<String>()

    @Test
    fun aQuarantinedFileIsNotDownloaded_andARevokedSessionSignsTheUserOut() {
        // Seeds Realm with the author's tasks before any presenter is built.
        syncTasks()
        val attachments = TaskAttachmentsPresenterImpl(
            TaskAttachmentsInteractorImpl(executor, mainThread, clientManager),
            ToggleIncludeTaskAttachmentInteractorImpl(executor, mainThread, clientManager),
            DeleteTaskAttachmentInteractorImpl(executor, mainThread, clientManager),
            DownloadTaskAttachmentInteractorImpl(executor, mainThread, clientManager)
        )
        // Only the callbacks that append to events can break the exact-list assertions below; the
        // others are left empty.
        attachments.attachView(object : TaskAttachmentsPresenter.TaskAttachmentsView {
            override fun ready() = true
            override fun notifyInvalidToken() { events += "invalid token" }
            override fun onTaskAttachmentsLoaded(havePendingTaskAttachmentsToUpload: Boolean) { events += "loaded" }
            override fun onIncludeTaskAttachmentError(errorMessage: ErrorMessage?, taskAttachment: TaskAttachment) {}
            override fun onDeleteTaskAttachmentError(errorMessage: ErrorMessage?) {}
            override fun onDownloadTaskAttachmentStarted() { events += "download started" }
            override fun onDownloadTaskAttachmentProgress(progress: Int) {}
            override fun onDownloadTaskAttachmentCompleted(taskAttachment: TaskAttachment) { events += "downloaded" }
            // Records the error code, so the assertion can compare it with
            // DownloadRequestResult.QUARANTINE.
            override fun onDownloadTaskAttachmentError(errorMessage: ErrorMessage?) { events += "download error ${errorMessage?.code}" }
            override fun onError(errorMessage: ErrorMessage?, uploadFile: Boolean) {}
            override fun onTaskAttachmentInsertedOrUpdated(index: Int, change: TaskAttachmentChange) {}
        })
        attachments.loadData(1002)
        // The download is requested only after "loaded", so the presenter already holds the
        // attachment list when download is called.
        await("list") { "loaded" in events }
        attachments.download(org.robolectric.RuntimeEnvironment.getApplication().filesDir, 303)
        await("quarantine") { events.any { it.startsWith("download error") } }
        // Exact list: a "downloaded" or "invalid token" entry, or a different order, fails the
        // test.
        assertEquals(listOf("loaded", "download started", "download error ${DownloadRequestResult.QUARANTINE}"), events)

        // The server forgets the session: the detail screen hears of it and the user is signed out.
        events.clear()
        // The token stored in Realm at setup is now unknown to the server.
        server.state.tokens.clear()
        TaskDetailPresenterImpl(
            TaskDetailInteractorImpl(executor, mainThread, clientManager),
            UpdateTaskInteractorImpl(executor, mainThread, clientManager),
            SendBackTaskInteractorImpl(executor, mainThread, clientManager)
        ).apply {
            attachView(object : TaskDetailPresenter.TaskDetailView {
                override fun ready() = true
                override fun showInvalidToken() { events += "invalid token" }
                override fun showLoading() {}
                override fun showTaskDetail(taskDetail: TaskDetail, displayEditApproval: Boolean) { events += "detail" }
                override fun updateEditDocument(enable: Boolean) {}
                override fun showTaskValueUpdated(taskUpdated: Boolean) {}
                override fun showTaskUpdated() {}
                override fun showTaskDetailError(error: ErrorMessage) { events += "detail error" }
                override fun showTaskUpdateError(error: ErrorMessage) {}
                override fun showSendBackError(error: ErrorMessage, message: String) {}
                override fun showSendBackSuccessful() {}
            })
            loadTask(1004)
            // loadTask sets the task before requestTaskDetailIfNeeded asks the server for it.
            requestTaskDetailIfNeeded()
        }
        // Waits for the first event of any kind, then requires it to be the token one, not
        // "detail" or "detail error".
        await("invalid token") { events.isNotEmpty() }
        assertEquals(listOf("invalid token"), events)
        // null from loadValidUser shows that the stored user was dropped when the token was
        // refused.
        Realm.getDefaultInstance().use { assertNull(loadValidUser(it)) }
    }
}

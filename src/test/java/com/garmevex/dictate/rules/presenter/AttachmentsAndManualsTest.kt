/*
 * Drives the task attachment and user manual presenters end to end, using real interactors with
 * the executor, main thread, client manager and server inherited from TaskJobsTestBase. View
 * callbacks append short strings to events or fill local variables, and await polls those. The
 * aws.stub.dir property sends S3 uploads into a temporary folder so the stored bytes can be read
 * back. The attachment test follows task 1004 through listing, upload, reload, include, download
 * and delete, then checks the exact event sequence from the reload on.
 */
package com.garmevex.dictate.rules.presenter

import android.net.Uri
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskAttachmentInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.DownloadTaskAttachmentInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.DownloadUserManualInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.ListUserManualInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.TaskAttachmentUploadInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.TaskAttachmentsInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.ToggleIncludeTaskAttachmentInteractorImpl
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.model.UserManual
import com.garmevex.dictate.rules.helper.TaskAttachmentChange
import com.garmevex.dictate.server.md5
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

@RunWith(RobolectricTestRunner::class)
class AttachmentsAndManualsTest : TaskJobsTestBase() {

    /**
     * TemporaryFolder gives each test a fresh root and deletes it afterwards.
     */
    @get:Rule val folder = TemporaryFolder()
    private val events = mutableListOf<String>()

    @After
    fun clearStore() {
        // A system property is global to the JVM, so it is cleared after every test.
        System.clearProperty("aws.stub.dir")
    }

    @Test
    fun attachmentsAreListedUploadedDownloadedIncludedAndDeleted() {
        val s3 = folder.newFolder("s3")
        System.setProperty("aws.stub.dir", s3.path)
        val files = folder.newFolder("files")
        var downloaded: TaskAttachment? = null
        val attachments = TaskAttachmentsPresenterImpl(
            TaskAttachmentsInteractorImpl(executor, mainThread, clientManager),
            ToggleIncludeTaskAttachmentInteractorImpl(executor, mainThread, clientManager),
            DeleteTaskAttachmentInteractorImpl(executor, mainThread, clientManager),
            DownloadTaskAttachmentInteractorImpl(executor, mainThread, clientManager)
        )
        attachments.attachView(object : TaskAttachmentsPresenter.TaskAttachmentsView {
            override fun ready() = true
            override fun notifyInvalidToken() { events += "invalid token" }
            // Error and invalid-token callbacks also record events, so any of them would break the
            // final equality check.
            override fun onTaskAttachmentsLoaded(havePendingTaskAttachmentsToUpload: Boolean) { events += "loaded" }
            override fun onIncludeTaskAttachmentError(errorMessage: ErrorMessage?, taskAttachment: TaskAttachment) { events += "include error" }
            override fun onDeleteTaskAttachmentError(errorMessage: ErrorMessage?) { events += "delete error" }
            override fun onDownloadTaskAttachmentStarted() { events += "download started" }
            override fun onDownloadTaskAttachmentProgress(progress: Int) {}
            override fun onDownloadTaskAttachmentCompleted(taskAttachment: TaskAttachment) { downloaded = taskAttachment }
            override fun onDownloadTaskAttachmentError(errorMessage: ErrorMessage?) { events += "download error ${errorMessage?.code}" }
            override fun onError(errorMessage: ErrorMessage?, uploadFile: Boolean) { events += "error ${errorMessage?.message}" }
            // This records strings such as "UPDATED 0" or "REMOVED 1": the change name followed by
            // the list index.
            override fun onTaskAttachmentInsertedOrUpdated(index: Int, change: TaskAttachmentChange) { events += "$change $index" }
        })
        attachments.loadData(1004)
        await("list") { "loaded" in events }
        // Task 1004 starts with two text attachments, listed in this order.
        assertEquals(listOf("referral letter.txt", "ecg-2024-05-07.txt"), attachments.taskAttachments.map { it.originalFileName })

        // A PDF picked from the device is copied, registered with the server and put on S3 under its MD5.
        val picked = File(folder.root, "lab results.pdf").apply { writeText("%PDF-1.4 potassium 4.1 mmol/L\n") }
        var uploaded: TaskAttachment? = null
        val upload = TaskAttachmentUploadPresenterImpl(TaskAttachmentUploadInteractorImpl(executor, mainThread, clientManager))
        upload.attachView(object : TaskAttachmentUploadPresenter.TaskAttachmentUploadView {
            override fun onError(error: ErrorMessage) { events += "upload error ${error.message}" }
            // Picked files arrive as file URIs here, so their path can be opened directly.
            override fun openInputStream(uri: Uri): InputStream? = FileInputStream(uri.path!!)
            override fun onTaskAttachmentUploaded(taskAttachment: TaskAttachment) { uploaded = taskAttachment }
            override fun onTaskAttachmentUploadStarted(pendingTaskAttachment: TaskAttachment) { events += "upload started" }
            override fun notifyInvalidToken() { events += "invalid token" }
        })
        upload.upload(files, Uri.fromFile(picked), picked.name, 1004, false)
        await("upload") { uploaded != null }
        val stored = File(s3, "example-documents/attachments/${uploaded!!.fileName}")
        assertArrayEquals(picked.readBytes(), stored.readBytes())
        // The MD5 matches in three places: computed from the picked bytes, on the returned
        // attachment, and in the server's record for that id.
        assertEquals(md5(picked.readBytes()), uploaded!!.fileMd5)
        assertEquals(uploaded!!.fileMd5, server.state.attachments.first { it.id == uploaded!!.id }.md5)
        // Once the upload has finished, nothing is left pending locally.
        assertFalse(upload.hasLocalPendingTaskAttachmentsToUpload())

        // Clearing here drops "loaded" and "upload started", so the final check sees only events
        // from the reload onward.
        events.clear()
        attachments.loadData(1004)
        await("reload") { "loaded" in events }
        // After the reload, the newly uploaded PDF is listed first.
        val pdf = attachments.taskAttachments.first()
        assertEquals("lab results.pdf", pdf.originalFileName)
        assertTrue(attachments.canTaskAttachmentBeIncluded(pdf))

        // Only PDFs can go into the document; the screen flips the flag and asks the presenter.
        pdf.include = true
        // includeTaskAttachment sends the flag already set on the object. Afterwards the server's
        // record shows include as true, and the view is told UPDATED at index 0.
        attachments.includeTaskAttachment(pdf)
        await("include") { "UPDATED 0" in events }
        assertTrue(server.state.attachments.first { it.id == pdf.id }.include)

        // Attachment 301 is downloaded into files, and its content is read from its fileName with
        // ".txt" appended.
        attachments.download(files, 301)
        await("download") { downloaded != null }
        assertEquals("ECG 2024-05-07: sinus rhythm 72 bpm, PR 160 ms, QRS 90 ms.\n", File(files, "${downloaded!!.fileName}.txt").readText())

        // Deleting 302 tells the view REMOVED at index 1 and leaves the PDF and 301 on both sides.
        attachments.deleteTaskAttachment(attachments.taskAttachments.first { it.id == 302 })
        await("delete") { "REMOVED 1" in events }
        assertEquals(listOf(pdf.id, 301), attachments.taskAttachments.map { it.id })
        assertTrue(server.state.attachments.none { it.id == 302 })
        // These are the events since the clear, in order. An error entry here would mean a failure
        // path ran.
        assertEquals(listOf("loaded", "UPDATED 0", "download started", "REMOVED 1"), events)
    }

    @Test
    fun userManualsAreListedAndOneIsDownloaded() {
        // These are filled by the view callbacks, and await polls them until they are non-null.
        var manuals: List<UserManual>? = null
        var completed: UserManual? = null
        val presenter = UserManualPresenterImpl(
            ListUserManualInteractorImpl(executor, mainThread, clientManager),
            DownloadUserManualInteractorImpl(executor, mainThread, clientManager)
        )
        presenter.attachView(object : UserManualPresenter.UserManualView {
            override fun ready() = true
            override fun showUserManuals(userManuals: List<UserManual>) { manuals = userManuals }
            override fun showInvalidToken() { events += "invalid token" }
            override fun onDownloadStarted(userManual: UserManual) { events += "started ${userManual.filename}" }
            override fun onDownloadUserManualCompleted(userManual: UserManual) { completed = userManual }
            override fun onDownloadUserManualError(errorMessage: ErrorMessage) { events += "error ${errorMessage.code}" }
        })
        presenter.loadUserManuals(false)
        await("manuals") { manuals != null }
        assertEquals(listOf("App manual", "Mobile App Security", "Improved Patient List"), manuals!!.map { it.title })
        assertEquals("https://static.example/user-manual/author-app-android-v1.1.pdf", manuals!!.first().fullAddressPath)

        // The manuals' static host can't be reached from here, so the same file is served by the stand-in.
        val bytes = "%PDF-1.4 user manual".toByteArray()
        server.putFile("author-app-android-v1.1.pdf", bytes)
        // copy keeps the filename and swaps only basePath, so the download goes to the server's
        // /files/ route, where putFile stored the bytes.
        val manual = manuals!!.first().copy(basePath = "${server.baseUrl}/files/")
        val cacheDir = folder.newFolder("cache")
        presenter.startUserManualDownload(manual, cacheDir)
        await("manual download") { completed != null }
        // Only the start event appears, so no download error was reported.
        assertEquals(listOf("started author-app-android-v1.1.pdf"), events)
        // The file lands in the given cache directory under the manual's filename.
        assertArrayEquals(bytes, File(cacheDir, "author-app-android-v1.1.pdf").readBytes())
    }
}

/*
 * Drives the signed-in home screen end to end. Each test launches HomeActivity, signs in through
 * the sign-in screen and opens a tab. It then taps rows, their buttons and the dialogs they open,
 * and checks the effect on what is shown, on the device's Realm or on the server's state. Lists
 * are read through shownList, which lays out the resumed page's RecyclerView, and rows are picked
 * by the text of their title view. Robolectric does not run started services, so the playback and
 * backup tests drain the application's started-service queue and run those services themselves.
 */
package com.garmevex.dictate.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.amazonaws.services.s3.AmazonS3Client
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.createOrUpdateStubTask
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.server.Task
import com.garmevex.dictate.service.audio.PlaybackService
import com.garmevex.dictate.service.backup.BackupTaskService
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.net.URL
import java.time.Duration
import java.time.Instant

/**
 * The home screen after sign-in: the queue, drafts and approvals tabs, their rows and the dialogs
 * their rows open, against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest : AppStartSupport() {

    /** Taps the home tab titled [title], as the user would. */
    private fun rowTexts(rv: RecyclerView): List<String> = (0 until rv.childCount).map { i ->
        rv.getChildAt(i).findViewById<TextView>(ViewIds.titleNumber)?.text?.toString() ?: ""
    }

    /**
     * Only children that exist after layout are searched; first throws when no row's title
     * contains the name.
     */
    private fun row(rv: RecyclerView, name: String): View =
        (0 until rv.childCount).map(rv::getChildAt).first { it.findViewById<TextView>(ViewIds.titleNumber)?.text?.contains(name) == true }

    @Test fun theQueueTabListsTheUsersTasksAndPullToRefreshBringsNewOnes() {
        launchSignedIn()
        openTab(string(R.string.tab_queue))
        // The seeded user's tasks reach the list through the sync that follows sign-in.
        await("the user's tasks") { rowTexts(shownList()).any { it.contains("Gomez") } }
        // The task is added only after the first load has shown, so only the refresh can bring it
        // in.
        server.state.tasks += Task(1007, 41, "vr", 1, Instant.now()).apply { groupId = 7; documentTypeId = 71; subject["subject_first_name"] = "Nora"; subject["subject_last_name"] = "Quist" }
        // The pull as SwipeRefreshLayout reports it: the spinner shows, then its listener runs
        val refresh = shownList().parent as SwipeRefreshLayout
        refresh.isRefreshing = true
        // SwipeRefreshLayout keeps its listener in a private field, read here by reflection; the
        // test depends on the library keeping that field name.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener
        listener.onRefresh()
        await("the new task") { rowTexts(shownList()).any { it.contains("Quist") } }
    }

    @Test fun aQueuedTasksOptionsChangeItsPriorityAndItOpensItsNotesAndAttachments() {
        launchSignedIn()
        openTab(string(R.string.tab_queue))
        await("the user's tasks") { rowTexts(shownList()).any { it.contains("Gomez") } }
        // The row's priority button opens a dialog, and that dialog's own priority button and OK
        // are then tapped.
        row(shownList(), "Gomez").findViewById<View>(ViewIds.priorityButton)!!.performClick()
        idle()
        tapInDialog(ViewIds.priorityButton)
        tapInDialog(ViewIds.okButton)
        // Waits until task 1002's priority on the server is no longer 2.
        await("the new priority on the server") { server.state.tasks.first { it.id == 1002 }.priority != 2 }
        await("the dialog closed") { ShadowDialog.getShownDialogs().none { it.isShowing } }
        // Tapping the row itself opens the options dialog that holds the notes and attachments
        // buttons.
        row(shownList(), "Gomez").performClick()
        idle()
        tapInDialog(ViewIds.notesButton)
        await("the notes") { destination() == ViewIds.taskNotesFragment }

        @Suppress("DEPRECATION") activity.onBackPressed()
        // Going back rebuilds the home screen, so the wait also covers the list being filled
        // again.
        await("the queue again") { destination() == ViewIds.homeFragment && rowTexts(shownList()).any { it.contains("Gomez") } }
        row(shownList(), "Gomez").performClick()
        idle()
        tapInDialog(ViewIds.attachmentsButton)
        await("the attachments") { destination() == ViewIds.taskAttachmentsFragment }
    }

    @Test fun anEmptyQueueShowsItsPlaceholderAndAMenuWithoutTheDisabledHistory() {
        // Done before launch, so the first sync finds no tasks for user 41 and a settings value
        // with the history turned off.
        server.state.tasks.removeAll { it.userId == 41 }
        server.state.user(41).settings.put("taskHistoryEnabled", false)
        launchSignedIn()
        // Waits for the sync to finish, so the placeholder checked below is the final state rather
        // than a loading one.
        await("the sync") { !activity.isRefreshing() }
        openTab(string(R.string.tab_queue))
        await("the placeholder") { texts().contains(string(R.string.no_recent_records)) }
        // The list's parent, the refresh layout, is hidden while the placeholder shows.
        assertEquals(View.GONE, (shownList().parent as View).visibility)
        assertFalse(view<androidx.appcompat.widget.Toolbar>(ViewIds.toolbar)!!.menu.findItem(ViewIds.taskHistoryButton).isVisible)
    }

    @Test fun aQueuedTasksAudioPlaysFromItsRowAndPauses() {
        // The player takes the length of the WAV the server serves (8 kHz, 8 bits: 8 bytes a ms)
        val audio = "${server.baseUrl}/audio/1002.wav"
        // The length in ms is the file size minus the 44-byte WAV header, divided by 8; an
        // 8044-byte file, for example, gives (8044 - 44) / 8 = 1000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), ShadowMediaPlayer.MediaInfo((URL(audio).readBytes().size - 44) / 8, 0))
        launchSignedIn()
        openTab(string(R.string.tab_queue))
        await("the user's tasks") { rowTexts(shownList()).any { it.contains("Gomez") } }
        // Empties the started-service queue so the lookups below see only the starts that the taps
        // cause.
        generateSequence { shadowOf(activity.application).nextStartedService }.toList()
        // Android hands each command the row sends to the service
        val playback = Robolectric.buildService(PlaybackService::class.java).create()
        fun button() = row(shownList(), "Gomez").findViewById<android.widget.ImageButton>(ViewIds.playPauseButton)!!
        // The row shows the picture once the task's status reaches the list
        fun awaitPicture(picture: Int) = await("the row's button") { button().isShown && shadowOf(button().drawable).createdFromResId == picture }
        // Waits for the expected picture first, so each tap reaches a row that reflects the
        // previous status.
        fun tapPlayPause(picture: Int) {
            awaitPicture(picture)
            button().performClick()
            // Drains every start since the last tap and keeps the last one addressed to
            // PlaybackService; last throws if the tap sent none.
            val sent = generateSequence { shadowOf(activity.application).nextStartedService }.last { it.component?.className == PlaybackService::class.java.name }
            playback.withIntent(sent).startCommand(0, 1)
        }
        // Reads the playback status Realm holds for task 1002. This uses the app's Task model, not
        // the server's Task imported above.
        fun status() = Realm.getDefaultInstance().use { it.where(com.garmevex.dictate.rules.domain.model.Task::class.java).equalTo("id", 1002).findFirst()!!.playPauseStatus }
        tapPlayPause(android.R.drawable.ic_media_play)
        await("playback") { status() == PlayPauseStatus.PLAYING.value }
        tapPlayPause(android.R.drawable.ic_media_pause)
        await("the pause") { status() == PlayPauseStatus.PAUSED.value }
        awaitPicture(android.R.drawable.ic_media_play)
    }

    @Test fun aSavedDraftIsListedItsPriorityChangedAndItIsDiscardedAfterConfirmation() {
        // A recording saved as a draft, as SaveDraftTaskQueueInteractorImpl leaves it
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                // The subject's last name is what the draft's row is later found by.
                val subject = Subject("Ivy", "", "Novak", "P-9", "1970-01-01", "", "", null, "", null, false, null)
                // The queue entry and the stub task share the uuid draft-1; both are saved with
                // priority 1 and the draft status.
                realm.copyToRealmOrUpdate(TaskQueue().apply { uuid = "draft-1"; userId = 41; priority = 1; uploadStatus = UploadStatus.DRAFT.value })
                realm.createOrUpdateStubTask(priority = 1, uuid = "draft-1", userId = 41, subject = subject,
                    uploadStatus = UploadStatus.DRAFT, duration = 12000.0, note = "", hasAttachments = false)
            }
        }
        launchSignedIn()
        await("the draft") { rowTexts(shownList()).any { it.contains("Novak") } }
        // 12000 ms long
        assertTrue(textsOf(row(shownList(), "Novak")).contains("00:00:12"))
        longPress(row(shownList(), "Novak"))
        tapInDialog(ViewIds.priorityButton)
        tapInDialog(ViewIds.okButton)
        // The new priority is checked in Realm, since a draft exists only on the device.
        await("the new priority") { Realm.getDefaultInstance().use { it.getTaskQueue("draft-1")!!.priority != 1 } }
        await("the dialog closed") { ShadowDialog.getShownDialogs().none { it.isShowing } }

        longPress(row(shownList(), "Novak"))
        // Discarding asks for confirmation first; OK removes the draft, after which the tab shows
        // its empty-drafts text and Realm has no queue entry.
        tapInDialog(ViewIds.cancelRecordingButton)
        await("the confirmation") { texts().contains(string(R.string.discard_draft)) }
        tapInDialog(ViewIds.okButton)
        await("the draft gone") { texts().contains(string(R.string.no_draft_task)) }
        assertNull(Realm.getDefaultInstance().use { it.getTaskQueue("draft-1") })
    }

    @Test fun aSentRecordingTheServerAsksBackIsBackedUpAfterTheSync() {
        // A sent recording kept on the device, as task 1003, which the server flags for backup
        val uuid = "sent-${System.nanoTime()}"
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { it.insertOrUpdate(TaskQueue(uuid, 41, 1, null, null).apply { idAtServer = 1003; completed = true; uploadStatus = UploadStatus.UPLOADED.value }) }
        }
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // The recording file the backup should pack; the zip is later expected to hold it together
        // with a log file.
        java.io.File(app.filesDir, "$uuid.opus").writeText("opus bytes")
        launchSignedIn()
        // Android starts the backup service the sync asks for
        var backup: android.content.Intent? = null
        // Each round drains the started services queued so far and keeps the first backup start;
        // starts to other services are dropped.
        await("the backup service") {
            backup = generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == BackupTaskService::class.java.name }
            backup != null
        }
        org.robolectric.Robolectric.buildService(BackupTaskService::class.java, backup).create().startCommand(0, 1)
        // The zip is looked for under the store directory, or under the default path when the
        // property is unset, at the bucket's recover path named from user 41 and the uuid.
        val stored = java.io.File(System.getProperty(AmazonS3Client.STORE_DIR_PROPERTY, "target/aws-stub"), "${server.state.bucket}/recover/41_${uuid}_master.zip")
        // Done means both that the zip is stored and that the local zip built for the upload is
        // gone.
        await("the backup in storage") { stored.exists() && !java.io.File(app.filesDir, "$uuid.zip").exists() }
        // Entry names are compared by their last path segment and as a set, so folders and order
        // inside the zip do not matter.
        java.util.zip.ZipFile(stored).use { zip -> assertEquals(setOf("$uuid.opus", "${uuid}_log.txt"), zip.entries().toList().map { it.name.substringAfterLast('/') }.toSet()) }
    }

    @Test fun theApprovalListShowsTheTasksWaitingForApprovalAndAnApprovedOneLeavesIt() {
        launchSignedIn()
        openTab(string(R.string.tab_approvals))
        // Two tasks wait for approval when the list first loads, and the count check below
        // confirms there are no others.
        await("the tasks waiting for approval") { rowTexts(shownList()).let { r -> r.any { it.contains("Haddad") } && r.any { it.contains("Okafor") } } }
        assertEquals(2, rowTexts(shownList()).size)
        row(shownList(), "Haddad").findViewById<View>(ViewIds.approveButton)!!.performClick()
        // Approving from the row removes it from the list. The server then holds task 1004 as
        // approved, and one row is left.
        await("the approved task gone") { rowTexts(shownList()).none { it.contains("Haddad") } }
        assertTrue(server.state.tasks.first { it.id == 1004 }.approved)
        assertEquals(1, rowTexts(shownList()).size)
    }
}

/*
 * Drives the task screens end to end on Robolectric against the server state the base class
 * exposes. Each test seeds or edits server.state, starts the app signed in and moves through the
 * screens with these helpers as a user would. It then waits until both the server's records and
 * the shown destination agree. The navigation helpers chain: openDetail goes through the history,
 * openFromRow goes through the home screen's queue tab and the row's dialog, and pick goes through
 * the attachments screen's add button and the file chooser. Dialog lookups consider only dialogs
 * still showing and prefer the topmost. PickedFiles serves picked files as content URIs, and its
 * type map lives in a companion object shared across tests.
 */
package com.garmevex.dictate.ui

import android.app.Activity
import android.app.AlertDialog as PlatformAlertDialog
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.server.Task
import com.garmevex.dictate.service.taskAttachment.TaskAttachmentUploadService
import com.garmevex.dictate.ui.fragment.HomeFragment
import com.garmevex.dictate.ui.fragment.QueueFragment
import com.google.android.material.tabs.TabLayout
import jp.wasabeef.richeditor.RichEditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.channels.Channels
import java.time.Duration
import java.time.Instant

/**
 * The task screens as a user reaches them: the home menu opens the task history, where a tap opens
 * a task's detail; a tap on a queue row offers the task's notes and attachments.
 */
@RunWith(RobolectricTestRunner::class)
class TaskScreensTest : AppStartSupport() {

    // ---- helpers local to these screens ----

    private fun row(list: () -> RecyclerView?, text: String): View {
        // found is set inside the predicate, so once settle stops on a match, that row is what is
        // returned. The list is looked up again on each try because the lambda may give null until
        // the screen exists. A row matches when any of its texts contains text as a substring.
        var found: View? = null
        settle("a row showing $text") { found = list()?.let { l -> rows(l).firstOrNull { r -> textsOf(r).any { text in it } } }; found != null }
        return found!!
    }

    /**
     * Robolectric's record of shown dialogs is filtered to those still showing, so the lookups
     * below skip any dialog already dismissed.
     */
    private fun shownDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter(Dialog::isShowing)

    /** A view of the topmost shown dialog. */
    private fun <T : View> inDialog(id: Int): T? = shownDialogs().reversed().firstNotNullOfOrNull { d -> d.window?.decorView?.findViewById<T>(id)?.takeIf { it.isShown } }

    /**
     * Waits until the view exists and is enabled. performClick must then return true, which it
     * does only when a click listener is set.
     */
    private fun tapInDialog(id: Int, what: String) {
        settle(what) { inDialog<View>(id)?.isEnabled == true }
        assertTrue(inDialog<View>(id)!!.performClick())
        idle()
    }

    /**
     * Takes the last AlertDialog among those showing, that is, the one shown most recently; the
     * long-press option lists are read through this.
     */
    private fun latestAlert(): AlertDialog? = shownDialogs().filterIsInstance<AlertDialog>().lastOrNull()

    /**
     * The queue list sits in a QueueFragment nested among the home fragment's child fragments. Any
     * missing link in that chain, such as another screen being current, gives null, so row keeps
     * waiting.
     */
    private fun queueList(): RecyclerView? = (currentFragment() as? HomeFragment)?.childFragmentManager?.fragments
        ?.filterIsInstance<QueueFragment>()?.firstOrNull()?.view?.findViewById(ViewIds.recyclerView)

    /** Taps the queue tab of the home screen. */
    private fun openQueue() {
        await("the home screen") { destination() == ViewIds.homeFragment }
        val tabs = view<TabLayout>(ViewIds.tabLayout)!!
        // The tab is found by its label rather than its position; first throws if no tab carries
        // that label.
        val queue = (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == string(R.string.tab_queue) }
        queue.view.performClick()
        idle()
    }

    private fun historyList() = view<RecyclerView>(ViewIds.taskHistoryRecyclerView)

    private fun openHistory() {
        val menu = view<Toolbar>(ViewIds.toolbar)!!.menu
        // The history entry must be visible in the toolbar menu before it is triggered, so the
        // test fails if a user could not see it.
        assertTrue(menu.findItem(ViewIds.taskHistoryButton).isVisible)
        menu.performIdentifierAction(ViewIds.taskHistoryButton, 0)
        settle("the task history") { destination() == ViewIds.taskHistoryFragment }
    }

    /** Opens the task history from the home menu and taps the task of [name]. */
    private fun openDetail(name: String) {
        // Opens the history only when it is not already shown, so after an action that returns to
        // the history the next task is tapped in the current list.
        if (destination() != ViewIds.taskHistoryFragment) openHistory()
        row(::historyList, name).performClick()
        // Reaching the detail destination is not enough on its own; the approve button must also
        // be in the view tree before the test goes on.
        settle("the detail of $name") { destination() == ViewIds.taskDetailFragment && view<View>(ViewIds.approveButton) != null }
    }

    /** Taps a queue row and picks notes or attachments in the card that opens. */
    private fun openFromRow(name: String, option: Int) {
        // option is the id of a button in the row's options dialog, such as notesButton or
        // attachmentsButton.
        openQueue()
        row(::queueList, name).performClick()
        idle()
        tapInDialog(option, "the task's options")
    }

    /**
     * Opens the app again after signing in: signing in closes the activity without syncing tasks,
     * and the next start syncs the user's tasks into the queue.
     */
    private fun reopen() {
        launch()
        await("the home screen") { destination() == ViewIds.homeFragment }
    }

    private fun addTask(id: Int, status: String, first: String, last: String, created: Instant = Instant.now()) {
        // Both name parts are stored in subject and in fields and listed as static, and findings
        // starts as a short preset text; created defaults to the current instant.
        server.state.tasks += Task(id, 41, status, 1, created).apply {
            groupId = 7; documentTypeId = 71; duration = 60
            subject["subject_first_name"] = first; subject["subject_last_name"] = last
            fields["subject_first_name"] = first; fields["subject_last_name"] = last; fields["findings"] = "Normal study."
            staticFields += listOf("subject_first_name", "subject_last_name")
        }
    }

    // ---- tests ----

    @Test fun aTaskOpensToItsDetailAFieldIsEditedAndSavedThenItIsApproved() {
        // The task opened below is the one the server holds as id 1004, which the save and
        // approval checks look up.
        launchSignedIn()
        openDetail("Omar Haddad")
        assertEquals("WFA", view<TextView>(ViewIds.statusTextView)!!.text.toString())

        click(ViewIds.editFabButton)
        settle("the editor") { destination() == ViewIds.taskEditorFragment }
        val sections = view<ViewGroup>(ViewIds.richTextEditorLinearLayout)!!
        // The editor lays out one section per field. The findings section is picked by its title
        // text, and first throws if no section has that title.
        val findings = (0 until sections.childCount).map { sections.getChildAt(it) }
            .first { it.findViewById<TextView>(ViewIds.textViewTitle)!!.text == "findings" }
            .findViewById<RichEditor>(ViewIds.contentRichEditor)
        // What the editor's page reports as the user types
        val typed = "Sinus rhythm, soft systolic murmur."
        // Uri.encode keeps the spaces and punctuation intact inside the callback URL, which the
        // editor's WebViewClient decodes back into its content.
        shadowOf(findings).webViewClient.shouldOverrideUrlLoading(findings, "re-callback://" + Uri.encode(typed))
        click(ViewIds.saveButton)
        // Both conditions must hold together: the server has the typed text, and the app has
        // returned from the editor to the detail.
        settle("the saved field") { server.state.tasks.first { it.id == 1004 }.fields["findings"] == typed && destination() == ViewIds.taskDetailFragment }
        // The detail document is rendered with loadDataWithBaseURL, so the last HTML it loaded
        // must now include the edit.
        settle("the edited detail") { shadowOf(view<android.webkit.WebView>(ViewIds.documentWebView)!!).lastLoadDataWithBaseURL?.data?.contains(typed) == true }

        click(ViewIds.approveButton)
        // The confirmation dialog reuses the approveButton id for its own confirm button.
        tapInDialog(ViewIds.approveButton, "the approval confirmation")
        settle("the approval") { server.state.tasks.first { it.id == 1004 }.status == "completed" && destination() == ViewIds.taskHistoryFragment }
        assertTrue(server.state.tasks.first { it.id == 1004 }.approved)
    }

    @Test fun oneTaskIsRejectedAnotherSentBackWithAReasonThatShowsAsANoteAndOneWithNone() {
        // Two extra tasks awaiting approval, 1010 and 1011, give each outcome its own task beside
        // the seeded 1005.
        addTask(1010, "wfa", "Eva", "Stone")
        addTask(1011, "wfa", "Ida", "Berg")
        launchSignedIn()
        openDetail("Ruth Okafor")
        click(ViewIds.rejectButton)
        // The first dialog offers reject or send back. Rejecting then asks for confirmation
        // through a button with the approveButton id.
        tapInDialog(ViewIds.rejectButton, "reject or send back")
        tapInDialog(ViewIds.approveButton, "the rejection confirmation")
        settle("the rejection") { server.state.tasks.first { it.id == 1005 }.status == "rejected" && destination() == ViewIds.taskHistoryFragment }

        openDetail("Eva Stone")
        click(ViewIds.rejectButton)
        tapInDialog(ViewIds.sendBackButton, "reject or send back")
        settle("the reason field") { inDialog<View>(ViewIds.reasonTextInputEditText) != null }
        inDialog<android.widget.EditText>(ViewIds.reasonTextInputEditText)!!.setText("Please dictate the plan again.")
        tapInDialog(ViewIds.sendBackButton, "the send back")
        settle("the send back") { server.state.tasks.first { it.id == 1010 }.status == "pending" && destination() == ViewIds.taskHistoryFragment }
        // The reason reaches the server as a comment on the task. It is matched by containment, so
        // any text the app adds around it does not matter.
        assertTrue(server.state.comments.any { it.taskId == 1010 && it.text.contains("Please dictate the plan again.") })

        // With the reason left empty
        openDetail("Ida Berg")
        click(ViewIds.rejectButton)
        tapInDialog(ViewIds.sendBackButton, "reject or send back")
        settle("the reason field") { inDialog<View>(ViewIds.reasonTextInputEditText) != null }
        // Nothing is typed here. An empty reason must leave the send back button enabled and still
        // move the task to pending.
        tapInDialog(ViewIds.sendBackButton, "the send back")
        settle("the send back") { server.state.tasks.first { it.id == 1011 }.status == "pending" && destination() == ViewIds.taskHistoryFragment }

        // Back in the queue (after the next sync), the reason is among the task's notes
        reopen()
        // The queue row is matched by the last name alone.
        openFromRow("Stone", ViewIds.notesButton)
        settle("the notes") { destination() == ViewIds.taskNotesFragment }
        row({ view(ViewIds.taskNotesRecyclerView) }, "Please dictate the plan again.")
    }

    @Test fun theNotesOfATaskAreListedAndANoteIsAdded() {
        launchSignedIn()
        reopen()
        openFromRow("Gomez", ViewIds.notesButton)
        settle("the notes") { destination() == ViewIds.taskNotesFragment }
        val notes = { view<RecyclerView>(ViewIds.taskNotesRecyclerView) }
        // A note already on the server is listed before anything is added.
        row(notes, "Please check the spelling of the medication names.")

        click(ViewIds.addNotesButton)
        settle("the note card") { inDialog<View>(ViewIds.taskNotesEditText) != null }
        inDialog<android.widget.EditText>(ViewIds.taskNotesEditText)!!.setText("Approved after review.")
        tapInDialog(ViewIds.okButton, "the note's ok button")
        // The server check comes first; the list must then show the new note without leaving the
        // notes screen.
        settle("the note on the server") { server.state.comments.any { it.taskId == 1002 && it.text == "Approved after review." } }
        row(notes, "Approved after review.")
        assertEquals(ViewIds.taskNotesFragment, destination())
    }

    @Test fun attachmentsAreListedAddedFromAPickedFileDownloadedShownExcludedAndDeleted() {
        // types lives in the companion object, so entries left by earlier tests are cleared first.
        PickedFiles.types.clear()
        // The attachments seeded for task 1004 are moved to 1002, the task opened from the queue
        // below, so its list starts with them.
        server.state.attachments.filter { it.taskId == 1004 }.forEach { it.taskId = 1002 }
        launchSignedIn()
        reopen()
        openFromRow("Gomez", ViewIds.attachmentsButton)
        settle("the attachments") { destination() == ViewIds.taskAttachmentsFragment }
        val list = { view<RecyclerView>(ViewIds.attachmentsRecyclerView) }
        row(list, "ecg-2024-05-07.txt")
        row(list, "referral letter.txt")

        // A picture picked from the device is uploaded
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // The picked bytes are a real 8 by 8 PNG compressed from a bitmap, so the image viewer
        // later has an image to decode.
        pick(PickedFiles.add(activity, "chest.png", "image/png", png))
        // Exactly one upload must have been started. Robolectric only records started services, so
        // the service is built here and its start command is run with flags 0 and start id 1.
        val service = startedUploads().single()
        Robolectric.buildService(TaskAttachmentUploadService::class.java, service).create().startCommand(0, 1)
        settle("the upload") { server.state.attachments.any { it.taskId == 1002 && it.name == "chest.png" } }
        row(list, "chest.png")

        // A tap downloads it; a picture opens in the image viewer
        // (a row still waiting for the upload's answer opens nothing: the user taps again a while later)
        var tapped = 0L
        // The predicate taps the row at most once every 5 seconds, and only while the attachments
        // screen is still shown. Because tapped starts at 0, the first call taps at once; a later
        // call taps again only after more than 5000 ms have passed.
        settle("the image viewer") {
            if (destination() == ViewIds.taskAttachmentsFragment && System.currentTimeMillis() - tapped > 5000) {
                tapped = System.currentTimeMillis()
                row(list, "chest.png").findViewById<View>(ViewIds.container)!!.performClick()
            }
            destination() == ViewIds.imageViewerFragment && view<android.widget.ImageView>(ViewIds.imageView)?.drawable != null
        }
        // Back from the viewer must return to the same attachments list.
        activity.onBackPressedDispatcher.onBackPressed()
        settle("the attachments again") { destination() == ViewIds.taskAttachmentsFragment }

        // A long press on a PDF offers exclude, then delete
        row(list, "scan.pdf").findViewById<View>(ViewIds.container)!!.performLongClick()
        settle("the options") { latestAlert() != null }
        assertEquals(listOf(string(R.string.exclude), string(R.string.delete)), items(latestAlert()!!))
        // While the file is included, item 0 is exclude and item 1 is delete.
        latestAlert()!!.listView.performItemClick(null, 0, 0)
        settle("the exclusion") { server.state.attachments.first { it.id == 303 }.include == false }
        // The options dialog is dismissed if it is still showing, so the next long press's dialog
        // is the latest alert.
        latestAlert()?.dismiss()
        row(list, "scan.pdf").findViewById<View>(ViewIds.container)!!.performLongClick()
        settle("the options") { latestAlert() != null }
        assertEquals(listOf(string(R.string.include), string(R.string.delete)), items(latestAlert()!!))
        // After exclusion the menu lists include first, so delete stays at position 1.
        latestAlert()!!.listView.performItemClick(null, 1, 1)
        settle("the deletion") { server.state.attachments.none { it.id == 303 } }
        latestAlert()?.dismiss()

        // Too big a file and a video are turned down
        pick(PickedFiles.add(activity, "huge.bin", "application/octet-stream", ByteArray(15 * 1024 * 1024)))
        // The file above is 15 × 1024 × 1024 = 15,728,640 zero bytes; only the warning text is
        // checked.
        settle("the size warning") { texts().contains(string(R.string.file_too_big)) }
        // The warning is closed with its neutral button before the next pick.
        latestAlert()!!.getButton(PlatformAlertDialog.BUTTON_NEUTRAL).performClick()
        // The clip holds 64 bytes of value 1, so it is neither empty nor large; the expected
        // warning is the type one.
        pick(PickedFiles.add(activity, "clip.mp4", "video/mp4", ByteArray(64) { 1 }))
        settle("the type warning") { texts().contains(string(R.string.attachment_file_not_allowed)) }
        // startedUploads drains the recorded services, and the earlier upload was already taken.
        // Any entry here would therefore come from these two picks.
        assertEquals(emptyList<Intent>(), startedUploads())
        assertTrue(server.state.attachments.none { it.name == "huge.bin" || it.name == "clip.mp4" })
    }

    @Test fun aPickedFileWhoseStreamReportsNoBytesAvailableIsUploaded() {
        PickedFiles.types.clear()
        launchSignedIn()
        reopen()
        openFromRow("Gomez", ViewIds.attachmentsButton)
        settle("the attachments") { destination() == ViewIds.taskAttachmentsFragment }

        // The provider streams the file, as through a pipe: nothing is available before a read
        val bytes = "Blood pressure 120/80, pulse 72.".toByteArray()
        // add first registers a plain byte stream for this URI. The lines below replace it with a
        // channel-backed stream, and each open gets a fresh stream from the supplier.
        val uri = PickedFiles.add(activity, "vitals.txt", "text/plain", bytes)
        // Both the activity's resolver and the application's resolver are set, as PickedFiles.add
        // does, so either one the app reads through gets the same stream.
        listOf(activity.contentResolver, activity.application.contentResolver).forEach {
            shadowOf(it).registerInputStreamSupplier(uri) { Channels.newInputStream(Channels.newChannel(ByteArrayInputStream(bytes))) }
        }
        pick(uri)
        // The empty-file warning must not appear even though nothing is available before the first
        // read.
        assertFalse(texts().contains(string(R.string.file_empty)))
        val service = startedUploads().single()
        Robolectric.buildService(TaskAttachmentUploadService::class.java, service).create().startCommand(0, 1)
        settle("the upload") { server.state.attachments.any { it.taskId == 1002 && it.name == "vitals.txt" } }
    }

    /** The attachment uploads started since the last look (other services the screens start are passed over). */
    private fun startedUploads(): List<Intent> = generateSequence { shadowOf(activity.application).nextStartedService }
        .filter { it.component?.className == TaskAttachmentUploadService::class.java.name }.toList()

    /**
     * Collects each list entry's toString in adapter order, for comparison with the string
     * resources of the shown options.
     */
    private fun items(dialog: AlertDialog): List<String> = (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }

    /** Taps add, and answers the file picker with [uri]. */
    private fun pick(uri: Uri) {
        click(ViewIds.addAttachmentButton)
        // Peeking waits for the chooser without consuming it; next then takes it, so it is
        // answered exactly once.
        settle("the file picker") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        // receiveResult is matched to the started intent and delivers RESULT_OK with uri as the
        // data, as a document picker returns its choice.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
    }

    @Test fun historyListsPastTasksPageByPageFiltersByCalendarRangeClearsItAndChangesAPriority() {
        (1..12).forEach { addTask(1100 + it, "completed", "Patient$it", "Recent", Instant.now().minusSeconds(60L * it)) }
        // The twelve tasks added above, Patient1 to Patient12, were created 1 to 12 minutes ago
        // (Patient12 at 720 seconds), and they join the tasks already on the server.
        launchSignedIn()
        openHistory()
        val list = ::historyList
        // 18 tasks: a first page of 10, the next as the list is scrolled to its end
        settle("both pages") { list()?.let { rows(it).size } == 18 }
        // This row is checked again after filtering, when it must be gone.
        row(list, "John Carter")

        click(ViewIds.calendarButton)
        settle("the calendar") { destination() == ViewIds.calendarFragment }
        pickToday()
        click(ViewIds.calendarCompleteButton)
        // Today's range keeps exactly the 12 added rows.
        settle("the filtered history") { destination() == ViewIds.taskHistoryFragment && list()?.let { rows(it).size } == 12 }
        assertTrue(list()!!.let { rows(it) }.none { r -> textsOf(r).any { "Carter" in it } })
        // A tap on the shown range drops it
        click(ViewIds.textViewDateDisplay)
        // Clearing the range restores the all-dates label and the full 18 rows.
        settle("all dates") { view<TextView>(ViewIds.textViewDateDisplay)?.text == string(R.string.all_dates) && list()?.let { rows(it).size } == 18 }

        // Patient3 Recent is task 1103 (1100 + 3), created 3 minutes ago.
        row(list, "Patient3 Recent").findViewById<View>(ViewIds.priorityButton)!!.performClick()
        idle()
        settle("the task's options") { inDialog<View>(ViewIds.valueTextView) != null }
        // Inside the options dialog the priority button must have a listener; the OK button then
        // sends the change.
        assertTrue(inDialog<View>(ViewIds.priorityButton)!!.performClick())
        tapInDialog(ViewIds.okButton, "the priority change")
        // Only a move away from 1 is checked, not which value it took.
        settle("the new priority") { server.state.tasks.first { it.id == 1103 }.priority != 1 }
    }

    /** Taps today in the calendar's month view, as a user (through its accessibility actions). */
    private fun pickToday() {
        val calendar = view<android.widget.CalendarView>(ViewIds.calendarView)!!
        // all flattens the view tree depth first, listing each view before its children.
        fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        val today = java.time.LocalDate.now()
        // The month view class is matched by its simple name. Of the shown ones, the month kept is
        // the one whose node for today mentions the current year and whose left edge equals its
        // parent's scrollX, so it is the page on screen rather than a neighbour the pager keeps.
        val month = all(calendar).filter { it.javaClass.simpleName == "SimpleMonthView" && it.isShown }
            .first { m -> m.accessibilityNodeProvider?.createAccessibilityNodeInfo(today.dayOfMonth)?.let { info ->
                (info.contentDescription ?: info.text)?.toString()?.contains(today.year.toString()) == true &&
                    m.left == (m.parent as View).scrollX } == true }
        // The day of the month serves as the virtual view id, and performAction returns whether
        // the click was handled.
        assertTrue(month.accessibilityNodeProvider!!.performAction(today.dayOfMonth, android.view.accessibility.AccessibilityNodeInfo.ACTION_CLICK, null))
        idle()
    }

    /** The device's documents the file picker offers: content://<authority>/<name>, with its type. */
    class PickedFiles : ContentProvider() {
        companion object {
            const val AUTHORITY = "com.garmevex.dictate.test.picked"
            val types = mutableMapOf<String, String>()
            /**
             * add records the type under the file name, so a repeated name replaces its type. It
             * sets up the provider again under AUTHORITY and registers a fresh byte stream for the
             * URI on both resolvers.
             */
            fun add(activity: Activity, name: String, type: String, bytes: ByteArray): Uri {
                types[name] = type
                Robolectric.setupContentProvider(PickedFiles::class.java, AUTHORITY)
                val uri = Uri.parse("content://$AUTHORITY/$name")
                listOf(activity.contentResolver, activity.application.contentResolver).forEach {
                    shadowOf(it).registerInputStreamSupplier(uri) { ByteArrayInputStream(bytes) }
                }
                return uri
            }
        }
        override fun onCreate() = true
        /**
         * The type is looked up by the last path segment, which is the name add used; unknown
         * names give null.
         */
        override fun getType(uri: Uri): String? = types[uri.lastPathSegment]
        /**
         * Only types and streams are served: a query gives no cursor, and inserts, updates and
         * deletes change nothing.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }
}

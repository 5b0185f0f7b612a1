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
import android.os.ParcelFileDescriptor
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URLEncoder
import java.time.Duration
import java.time.Instant

/**
 * The task screens as a user reaches them: from the queue tab (a row's upload button opens the
 * detail, a tap on the row offers notes and attachments) and from the home menu (task history).
 */
@RunWith(RobolectricTestRunner::class)
class TaskScreensTest : AppStartSupport() {

    // ---- helpers local to these screens ----

    /** Runs the main looper with its clock moving on (delayed posts, card animations) until the condition holds. */
    private fun settle(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out waiting for $what; showing: ${texts()}", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    private fun textsOf(v: View): List<String> = when {
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotEmpty() })
        v is ViewGroup -> (0 until v.childCount).flatMap { textsOf(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The rows of a list, measured and laid out as on screen. */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 6000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun row(list: () -> RecyclerView?, text: String): View {
        var found: View? = null
        settle("a row showing $text") { found = list()?.let { l -> rows(l).firstOrNull { r -> textsOf(r).any { text in it } } }; found != null }
        return found!!
    }

    private fun shownDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter(Dialog::isShowing)

    /** A view of the topmost shown dialog. */
    private fun <T : View> inDialog(id: Int): T? = shownDialogs().reversed().firstNotNullOfOrNull { d -> d.window?.decorView?.findViewById<T>(id)?.takeIf { it.isShown } }

    private fun tapInDialog(id: Int, what: String) {
        settle(what) { inDialog<View>(id)?.isEnabled == true }
        assertTrue(inDialog<View>(id)!!.performClick())
        idle()
    }

    private fun latestAlert(): AlertDialog? = shownDialogs().filterIsInstance<AlertDialog>().lastOrNull()

    private fun queueList(): RecyclerView? = (currentFragment() as? HomeFragment)?.childFragmentManager?.fragments
        ?.filterIsInstance<QueueFragment>()?.firstOrNull()?.view?.findViewById(ViewIds.recyclerView)

    /** Taps the queue tab of the home screen. */
    private fun openQueue() {
        await("the home screen") { destination() == ViewIds.homeFragment }
        val tabs = view<TabLayout>(ViewIds.tabLayout)!!
        val queue = (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == string(R.string.tab_queue) }
        queue.view.performClick()
        idle()
    }

    private fun historyList() = view<RecyclerView>(ViewIds.taskHistoryRecyclerView)

    private fun openHistory() {
        view<Toolbar>(ViewIds.toolbar)!!.menu.performIdentifierAction(ViewIds.taskHistoryButton, 0)
        settle("the task history") { destination() == ViewIds.taskHistoryFragment }
    }

    /** Opens the task history from the home menu and taps the task of [name]. */
    private fun openDetail(name: String) {
        if (destination() != ViewIds.taskHistoryFragment) openHistory()
        row(::historyList, name).performClick()
        settle("the detail of $name") { destination() == ViewIds.taskDetailFragment && view<View>(ViewIds.approveButton) != null }
    }

    /** Taps a queue row and picks notes or attachments in the card that opens. */
    private fun openFromRow(name: String, option: Int) {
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
        server.state.tasks += Task(id, 41, status, 1, created).apply {
            groupId = 7; documentTypeId = 71; duration = 60
            subject["subject_first_name"] = first; subject["subject_last_name"] = last
            fields["subject_first_name"] = first; fields["subject_last_name"] = last; fields["findings"] = "Normal study."
            staticFields += listOf("subject_first_name", "subject_last_name")
        }
    }

    // ---- tests ----

    @Test fun oneTaskIsRejectedAndAnotherSentBackWithAReasonThatShowsAsANote() {
        addTask(1010, "wfa", "Eva", "Stone")
        launchSignedIn()
        openDetail("Ruth Okafor")
        click(ViewIds.rejectButton)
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
        assertTrue(server.state.comments.any { it.taskId == 1010 && it.text.contains("Please dictate the plan again.") })

        // Back in the queue (after the next sync), the reason is among the task's notes
        reopen()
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
        row(notes, "Please check the spelling of the medication names.")

        click(ViewIds.addNotesButton)
        settle("the note card") { inDialog<View>(ViewIds.taskNotesEditText) != null }
        inDialog<android.widget.EditText>(ViewIds.taskNotesEditText)!!.setText("Approved after review.")
        tapInDialog(ViewIds.okButton, "the note's ok button")
        settle("the note on the server") { server.state.comments.any { it.taskId == 1002 && it.text == "Approved after review." } }
        row(notes, "Approved after review.")
        assertEquals(ViewIds.taskNotesFragment, destination())
    }

    private fun items(dialog: AlertDialog): List<String> = (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }

    /** Taps add, and answers the file picker with [uri]. */
    private fun pick(uri: Uri) {
        click(ViewIds.addAttachmentButton)
        settle("the file picker") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
    }

    @Test fun historyListsPastTasksPageByPageFiltersByCalendarRangeAndChangesAPriority() {
        (1..12).forEach { addTask(1100 + it, "completed", "Patient$it", "Recent", Instant.now().minusSeconds(60L * it)) }
        launchSignedIn()
        openHistory()
        val list = ::historyList
        // 18 tasks: a first page of 10, the next as the list is scrolled to its end
        settle("both pages") { list()?.let { rows(it).size } == 18 }
        row(list, "John Carter")

        click(ViewIds.calendarButton)
        settle("the calendar") { destination() == ViewIds.calendarFragment }
        pickToday()
        click(ViewIds.calendarCompleteButton)
        settle("the filtered history") { destination() == ViewIds.taskHistoryFragment && list()?.let { rows(it).size } == 12 }
        assertTrue(list()!!.let { rows(it) }.none { r -> textsOf(r).any { "Carter" in it } })

        row(list, "Patient3 Recent").findViewById<View>(ViewIds.priorityButton)!!.performClick()
        idle()
        settle("the task's options") { inDialog<View>(ViewIds.valueTextView) != null }
        assertTrue(inDialog<View>(ViewIds.priorityButton)!!.performClick())
        tapInDialog(ViewIds.okButton, "the priority change")
        settle("the new priority") { server.state.tasks.first { it.id == 1103 }.priority != 1 }
    }

    /** Taps today in the calendar's month view, as a user (through its accessibility actions). */
    private fun pickToday() {
        val calendar = view<android.widget.CalendarView>(ViewIds.calendarView)!!
        fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        val today = java.time.LocalDate.now()
        val month = all(calendar).filter { it.javaClass.simpleName == "SimpleMonthView" && it.isShown }
            .first { m -> m.accessibilityNodeProvider?.createAccessibilityNodeInfo(today.dayOfMonth)?.let { info ->
                (info.contentDescription ?: info.text)?.toString()?.contains(today.year.toString()) == true &&
                    m.left == (m.parent as View).scrollX } == true }
        assertTrue(month.accessibilityNodeProvider!!.performAction(today.dayOfMonth, android.view.accessibility.AccessibilityNodeInfo.ACTION_CLICK, null))
        idle()
    }
}

/** The device's documents the file picker offers: content://<authority>/<name> with its type. */
class PickedFiles : ContentProvider() {
    companion object {
        const val AUTHORITY = "com.garmevex.dictate.test.picked"
        val files = mutableMapOf<String, Pair<String, File>>()
        fun add(name: String, type: String, bytes: ByteArray): Uri {
            val file = File.createTempFile("picked", name).apply { writeBytes(bytes); deleteOnExit() }
            files[name] = type to file
            Robolectric.setupContentProvider(PickedFiles::class.java, AUTHORITY)
            return Uri.parse("content://$AUTHORITY/$name")
        }
    }
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = files[uri.lastPathSegment]?.first
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(files[uri.lastPathSegment]!!.second, ParcelFileDescriptor.MODE_READ_ONLY)
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
}

/*
 * Shows the notes of one task, reading them from the presenter's getTaskNotes list. loadNotes
 * shows progress and asks the presenter to load; the callbacks then choose between a message, a
 * retry warning, an alert, or the list. showState is the one place where progress, warning and
 * list visibility are set. Adding a note opens a dialog, and its non-blank text goes to
 * sendTaskNote. Each row shows its draft's sending state, and a tap on a failed draft asks the
 * presenter to resend it.
 */
package com.garmevex.dictate.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.component.DaggerTaskNotesComponent
import com.garmevex.dictate.component.TaskNotesFragmentInjector
import com.garmevex.dictate.extensions.trackScreen
import com.garmevex.dictate.navigation.removeSavedStateFromNavController
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskNoteDraftStatus
import com.garmevex.dictate.rules.presenter.TaskNotesPresenter
import com.garmevex.dictate.ui.dialog.AddTaskNoteDialog
import com.garmevex.dictate.viewholder.PlainViewHolder
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject

/**
 * The notes of a task, oldest first, and a button to add one. A note that could not be sent shows
 * so, and a tap sends it again.
 *
 * Argument: "taskId" (Int).
 */
class TaskNotesFragment : BaseFragment(), TaskNotesPresenter.TaskNotesView {

    @Inject
    lateinit var presenter: TaskNotesPresenter

    /**
     * Built on first use in onCreate; it needs app(), so the fragment must already be attached.
     */
    private val component: TaskNotesFragmentInjector by lazy {
        DaggerTaskNotesComponent.builder()
            .appComponent(app().appComponent)
            .build()
    }

    private val dateFormat = SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault())

    override fun getLayoutId(): Int = R.layout.fragment_task_notes

    override fun onCreate(savedInstanceState: Bundle?) {
        component.inject(this)
        super.onCreate(savedInstanceState)
        // The view is attached only after injection has set the presenter.
        presenter.attachView(this)
    }

    override fun onViewReady() {
        trackScreen(activity, "Task Notes screen")
        val view = requireView()
        view.findViewById<Toolbar>(ViewIds.toolbar)!!.apply {
            setNavigationIcon(R.drawable.abc_ic_ab_back_material_fragment)
            setNavigationOnClickListener { if (isAdded) findNavController().popBackStack() }
        }
        view.findViewById<TextView>(ViewIds.toolbarTitle)!!.setText(R.string.notes)
        view.findViewById<RecyclerView>(ViewIds.taskNotesRecyclerView)!!.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = NotesAdapter()
        }
        view.findViewById<View>(ViewIds.addNotesButton)!!.setOnClickListener { addNote() }
        // The warning acts as a retry button, whether it reports a failure or an empty list.
        view.findViewById<TextView>(ViewIds.warningTextView)!!.setOnClickListener { loadNotes() }
        loadNotes()
    }

    override fun onDestroy() {
        // pause is the only call the fragment makes to the presenter on teardown.
        presenter.pause()
        super.onDestroy()
    }

    override fun ready(): Boolean = isAdded && view != null

    private fun loadNotes() {
        showState(loading = true, warning = null)
        // With no arguments or no "taskId", -1 is passed to the presenter.
        presenter.loadData(arguments?.getInt("taskId", -1) ?: -1)
    }

    private fun addNote() {
        // The result key is removed before the dialog opens and again inside the callback, so each
        // note arrives through a cleared entry.
        removeSavedStateFromNavController<String>(AddTaskNoteDialog.resultKey)
        taskNavigator.showAddTaskNoteDialog(false, "", viewLifecycleOwner) { note ->
            removeSavedStateFromNavController<String>(AddTaskNoteDialog.resultKey)
            // Blank or whitespace-only text is dropped without calling the presenter.
            if (note.isNotBlank()) presenter.sendTaskNote(note)
        }
    }

    override fun notifyInvalidToken() {
        taskNavigator.showAuthFragment(true, true)
    }

    override fun onError(errorMessage: ErrorMessage, isListEmpty: Boolean) {
        // isListEmpty decides the form of the error: a full-screen retry warning when nothing is
        // shown, or an alert over the existing list.
        if (isListEmpty) {
            showState(loading = false, warning = getString(R.string.failed_load_notes) + "\n\n" + getString(R.string.tap_to_refresh))
        } else {
            showState(loading = false, warning = null)
            showErrorAlert(R.string.failed_load_notes, errorMessage)
        }
    }

    override fun onSendTaskNoteError(errorMessage: ErrorMessage) {
        // The list is shown again without scrolling, and the alert then reports why sending
        // failed.
        refreshList(false)
        showErrorAlert(R.string.failed_send_note, errorMessage)
    }

    override fun onTaskNoteSent() {
        refreshList(false)
    }

    override fun onTaskNotesLoaded(isTaskNoteSent: Boolean, empty: Boolean) {
        // An empty result shows the no_notes text in the warning view, so a tap there reloads.
        if (empty) {
            showState(loading = false, warning = getString(R.string.no_notes))
        } else {
            // isTaskNoteSent scrolls to the newest note after a load that followed a send.
            refreshList(isTaskNoteSent)
        }
    }

    // Shows the list; a note just added is scrolled to
    private fun refreshList(scrollToEnd: Boolean) {
        showState(loading = false, warning = null)
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.taskNotesRecyclerView)!!
        recyclerView.adapter?.notifyDataSetChanged()
        // The emptiness check keeps size - 1 from becoming -1 on an empty list.
        if (scrollToEnd && presenter.getTaskNotes().isNotEmpty()) {
            recyclerView.scrollToPosition(presenter.getTaskNotes().size - 1)
        }
    }

    private fun showState(loading: Boolean, warning: String?) {
        val view = view ?: return
        // A loading state shows only the progress bar, a warning shows only the warning text, and
        // the list is shown only when neither applies.
        view.findViewById<ProgressBar>(ViewIds.taskNotesProgressBar)!!.visibility = if (loading) View.VISIBLE else View.GONE
        view.findViewById<TextView>(ViewIds.warningTextView)!!.apply {
            visibility = if (warning != null) View.VISIBLE else View.GONE
            text = warning
        }
        view.findViewById<RecyclerView>(ViewIds.taskNotesRecyclerView)!!.visibility =
            if (!loading && warning == null) View.VISIBLE else View.GONE
    }

    private inner class NotesAdapter : RecyclerView.Adapter<PlainViewHolder>() {
        /**
         * The adapter holds no copy of the notes and reads the presenter's list on every call.
         */
        override fun getItemCount(): Int = presenter.getTaskNotes().size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlainViewHolder =
            PlainViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_task_note, parent, false))

        override fun onBindViewHolder(holder: PlainViewHolder, position: Int) {
            val note = presenter.getTaskNotes()[position]
            val view = holder.itemView
            view.findViewById<TextView>(ViewIds.author)!!.text = note.user?.name
            view.findViewById<TextView>(ViewIds.createdAtTextView)!!.text = note.createdAt?.let { dateFormat.format(it) }
            view.findViewById<TextView>(ViewIds.contentTextView)!!.text = note.content
            val draft = note.draft
            view.findViewById<TextView>(ViewIds.statusTextView)!!.apply {
                // The status line appears for any draft whose status is not UPLOADED; notes with
                // no draft or an uploaded draft hide it.
                visibility = if (draft != null && draft.status != TaskNoteDraftStatus.UPLOADED.value) View.VISIBLE else View.GONE
                // An ERROR status shows note_not_sent in the urgent colour; any other non-uploaded
                // status shows note_sending in the secondary colour.
                setText(if (draft?.status == TaskNoteDraftStatus.ERROR.value) R.string.note_not_sent else R.string.note_sending)
                setTextColor(ContextCompat.getColor(context, if (draft?.status == TaskNoteDraftStatus.ERROR.value) R.color.priorityUrgent else R.color.colorTextSecondary))
            }
            // A note that could not be sent is sent again on a tap
            view.setOnClickListener {
                // The listener is replaced on every bind, so it always uses the draft of the note
                // now bound to this row.
                if (draft?.status == TaskNoteDraftStatus.ERROR.value) presenter.resendTaskNote(draft.id)
            }
        }
    }
}

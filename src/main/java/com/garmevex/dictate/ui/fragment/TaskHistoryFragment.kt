/*
 * Lists the user's task history, which lives entirely in the presenter: the task list (getTasks),
 * the active dateRange and the paging state. The fragment only switches between progress, warning
 * and list views and refreshes its adapter when a presenter callback arrives. Filters come from a
 * calendar range returned through the navigation result, from a tap that clears the date filter,
 * or from a search action. Swipe refresh and a tap on the warning both reload. Scrolling near the
 * end asks for the next page once, guarded by loadingPage until onTasksLoaded or onError. Rows
 * open the task detail or a priority dialog, and each single-task callback redraws the affected
 * row by finding it by id.
 */
package com.garmevex.dictate.ui.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.component.DaggerTaskHistoryComponent
import com.garmevex.dictate.component.TaskHistoryFragmentInjector
import com.garmevex.dictate.extensions.trackScreen
import com.garmevex.dictate.navigation.removeSavedStateFromNavController
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.presenter.TaskHistoryPresenter
import com.garmevex.dictate.ui.dialog.TaskEditorDialog
import com.garmevex.dictate.ui.dialog.priorityOf
import com.garmevex.dictate.ui.dialog.toButtonPriority
import com.garmevex.dictate.ui.view.custom.PriorityButton
import com.garmevex.dictate.viewholder.PlainViewHolder
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject

/**
 * The user's past tasks, a page at a time as the list scrolls, filtered by a date range picked in
 * the calendar or by a search text. A tap opens the task's detail; the priority button offers the
 * task's options, of which the priority change applies here.
 */
class TaskHistoryFragment : BaseFragment(), TaskHistoryPresenter.TaskHistoryView {

    companion object {
        // Key under which the screen below observes this screen
        val resultKey: String = TaskHistoryFragment::class.java.name

        // Rows left below the last shown one when the next page is asked for
        private const val PAGE_THRESHOLD = 3

        /**
         * DateTimeFormatter is immutable and thread-safe, so one instance can sit in the companion
         * and be shared; month names follow the default locale.
         */
        private val rangeFormat = DateTimeFormatter.ofPattern("dd MMM yyyy")
    }

    @Inject
    lateinit var presenter: TaskHistoryPresenter

    private val component: TaskHistoryFragmentInjector by lazy {
        DaggerTaskHistoryComponent.builder()
            .appComponent(app().appComponent)
            .build()
    }

    /**
     * SimpleDateFormat is not thread-safe, so each fragment keeps its own; it is only used while
     * binding rows on the main thread.
     */
    private val dateFormat = SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault())

    // Set while a page is asked for, so scrolling asks once per page
    private var loadingPage = false

    /**
     * Reused for every getLocationOnScreen call instead of allocating an array per tap; index 0
     * holds x and index 1 holds y.
     */
    private val locationBuffer = intArrayOf(0, 0)

    override fun getLayoutId(): Int = R.layout.fragment_task_history

    override fun onCreate(savedInstanceState: Bundle?) {
        component.inject(this)
        super.onCreate(savedInstanceState)
        // The view is attached only after injection has set the presenter.
        presenter.attachView(this)
    }

    override fun onViewReady() {
        trackScreen(activity, "Task History screen")
        val view = requireView()
        view.findViewById<Toolbar>(ViewIds.toolbar)!!.apply {
            setNavigationIcon(R.drawable.abc_ic_ab_back_material_fragment)
            setNavigationOnClickListener { if (isAdded) findNavController().popBackStack() }
        }
        view.findViewById<TextView>(ViewIds.toolbarTitle)!!.setText(R.string.task_history)
        view.findViewById<View>(ViewIds.calendarButton)!!.setOnClickListener { pickDateRange() }
        // A tap on the shown range drops the date filter
        view.findViewById<TextView>(ViewIds.textViewDateDisplay)!!.setOnClickListener {
            // Nothing is reloaded when no date filter is set.
            if (presenter.dateRange != null) {
                showLoading()
                // The cast selects the date-range overload of filter; filter is also called with a
                // search text and with a calendar selection.
                presenter.filter(null as ClosedRange<LocalDate>?)
                showDateRange()
            }
        }
        view.findViewById<EditText>(ViewIds.searchEditText)!!.setOnEditorActionListener { textView, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                showLoading()
                // Surrounding spaces are trimmed away; an empty search text is still passed to the
                // presenter.
                presenter.filter(textView.text.toString().trim())
                // Returning true marks the action as handled, so the keyboard does not also
                // perform its default action.
                true
            } else false
        }
        view.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.apply {
            setColorSchemeResources(R.color.progressBarPrimary, R.color.colorAccentSecondary, R.color.colorAccentQuaternary)
            // showLoading is not called here, because the swipe indicator already shows that a
            // load is running; showWarning later stops that indicator.
            setOnRefreshListener {
                presenter.resetData()
                presenter.loadData()
            }
        }
        // The warning text doubles as a retry button after a failed or empty load.
        view.findViewById<TextView>(ViewIds.warningTextView)!!.setOnClickListener {
            showLoading()
            presenter.loadData()
        }
        view.findViewById<RecyclerView>(ViewIds.taskHistoryRecyclerView)!!.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = HistoryAdapter()
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // The cast depends on the LinearLayoutManager assigned just above.
                    val last = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    // With 20 tasks and PAGE_THRESHOLD 3, the next page is asked for once the last
                    // visible index reaches 17. With fewer than 3 tasks the bound is negative, so
                    // any scroll event qualifies.
                    if (!loadingPage && !presenter.wasEndLoaded() && last >= presenter.getTasks().size - PAGE_THRESHOLD) {
                        loadingPage = true
                        presenter.nextPage()
                    }
                }
            })
        }
        // The progress view is shown before either path below starts loading.
        showLoading()
        // A range picked in the calendar arrives while this view is gone (the calendar replaced it)
        val picked = findNavController().currentBackStackEntry?.savedStateHandle?.remove<CalendarFragment.CalendarSelection>(CalendarFragment.resultKey)
        // remove both reads and clears the calendar result, so the range is applied once and not
        // again on a later return to this screen. With no pending range, the list is reset and
        // loaded unfiltered.
        if (picked != null) presenter.filter(picked) else {
            presenter.resetData()
            presenter.loadData()
        }
        // The label reads presenter.dateRange after the filter call above.
        showDateRange()
    }

    override fun onPause() {
        presenter.pause()
        super.onPause()
    }

    override fun onDestroy() {
        presenter.stop()
        super.onDestroy()
    }

    override fun ready(): Boolean = isAdded && view != null

    /**
     * With no filter set, the calendar opens on a one-day range of today.
     */
    private fun pickDateRange() {
        val today = LocalDate.now()
        // The calendar result key is removed before observing and again when a selection arrives,
        // so each selection is handled starting from a cleared entry.
        removeSavedStateFromNavController<CalendarFragment.CalendarSelection>(CalendarFragment.resultKey)
        taskNavigator.observeCalendarDate(presenter.dateRange ?: today..today, viewLifecycleOwner) { selection ->
            removeSavedStateFromNavController<CalendarFragment.CalendarSelection>(CalendarFragment.resultKey)
            showLoading()
            presenter.filter(selection)
            showDateRange()
        }
    }

    private fun showDateRange() {
        val range = presenter.dateRange
        view?.findViewById<TextView>(ViewIds.textViewDateDisplay)?.text = when {
            range == null -> getString(R.string.all_dates)
            // A one-day range shows a single date; a longer range shows both ends through the
            // calendar_range string.
            range.start == range.endInclusive -> range.start.format(rangeFormat)
            else -> getString(R.string.calendar_range, range.start.format(rangeFormat), range.endInclusive.format(rangeFormat))
        }
    }

    // Opens the task's options at its priority button; a priority change is sent to the server
    private fun showOptions(position: Int, anchor: View) {
        // The position comes from a tap and may be out of range once the list has changed; in that
        // case nothing opens.
        val task = presenter.getTasks().getOrNull(position) ?: return
        anchor.getLocationOnScreen(locationBuffer)
        removeSavedStateFromNavController<TaskEditorDialog.TaskEditorResult.TaskEditorAction>(TaskEditorDialog.resultKey)
        // The dialog is placed using the button's on-screen x and y, and it receives the task's
        // current priority.
        taskNavigator.showTaskEditorDialog(locationBuffer[0], locationBuffer[1], task.priority, true, viewLifecycleOwner) { action ->
            removeSavedStateFromNavController<TaskEditorDialog.TaskEditorResult.TaskEditorAction>(TaskEditorDialog.resultKey)
            // Only priority changes are handled; any other action from the dialog is ignored.
            if (action is TaskEditorDialog.TaskEditorResult.TaskEditorAction.PriorityChanged) {
                presenter.updateTaskPriority(position, action.priority.value)
            }
        }
    }

    // The task is kept in Realm by getTask, where the detail screen reads it
    private fun openTask(position: Int) {
        // When the presenter returns no task for the position, nothing is opened.
        val task = presenter.getTask(position) ?: return
        findNavController().navigate(R.id.action_global_task_detail, bundleOf("taskId" to task.id))
    }

    /**
     * The progress bar replaces both the list and the warning until a callback calls showWarning.
     */
    private fun showLoading() {
        val view = view ?: return
        view.findViewById<ProgressBar>(ViewIds.taskHistoryProgressBar)!!.visibility = View.VISIBLE
        view.findViewById<TextView>(ViewIds.warningTextView)!!.visibility = View.GONE
        view.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.visibility = View.GONE
    }

    private fun showWarning(text: String?) {
        // requireView throws without a view, so this must run only while the view exists.
        val view = requireView()
        view.findViewById<ProgressBar>(ViewIds.taskHistoryProgressBar)!!.visibility = View.GONE
        view.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.apply {
            // The swipe indicator is stopped on every outcome, whether it succeeded, failed or was
            // empty.
            isRefreshing = false
            // The list and the warning are exclusive: a non-null text hides the list.
            visibility = if (text == null) View.VISIBLE else View.GONE
        }
        view.findViewById<TextView>(ViewIds.warningTextView)!!.apply {
            visibility = if (text != null) View.VISIBLE else View.GONE
            this.text = text
        }
    }

    private fun notifyTaskChanged(taskId: Int) {
        // The task is looked up by id, not position, because the list may have shifted since the
        // request; a task no longer listed gives -1 and no row is redrawn.
        val index = presenter.getTasks().indexOfFirst { it.id == taskId }
        if (index >= 0) view?.findViewById<RecyclerView>(ViewIds.taskHistoryRecyclerView)?.adapter?.notifyItemChanged(index)
    }

    override fun notifyInvalidToken() {
        taskNavigator.showAuthFragment(true, true)
    }

    override fun onError(message: ErrorMessage, isLocalError: Boolean) {
        loadingPage = false
        // With nothing to show, the error becomes a full-screen warning that retries on tap. With
        // tasks already listed, those stay visible and an alert reports the error.
        if (presenter.getTasks().isEmpty()) {
            showWarning(getString(R.string.failed_load_history) + "\n\n" + getString(R.string.tap_to_refresh))
        } else {
            showWarning(null)
            showErrorAlert(R.string.failed_load_history, message)
        }
    }

    override fun onPriorityUpdated(taskId: Int) {
        notifyTaskChanged(taskId)
    }

    override fun onTasksLoaded() {
        // Clearing the guard lets the next scroll ask for another page.
        loadingPage = false
        if (presenter.getTasks().isEmpty()) {
            showWarning(getString(R.string.no_tasks_found))
        } else {
            showWarning(null)
            // The whole list is redrawn, since a new page, filter or reset can change any range of
            // rows.
            requireView().findViewById<RecyclerView>(ViewIds.taskHistoryRecyclerView)!!.adapter?.notifyDataSetChanged()
        }
    }

    override fun onUpdatePriorityError(message: ErrorMessage, taskId: Int) {
        // Redrawing the row shows whatever priority the presenter now holds, which after a failure
        // is expected to be the old one.
        notifyTaskChanged(taskId)
        showErrorAlert(R.string.failed_update_priority, message)
    }

    override fun update(task: Task) {
        notifyTaskChanged(task.id)
    }

    /**
     * The adapter holds no copy of the tasks and reads presenter.getTasks() on every call, so any
     * change to that list must be followed by a notify call.
     */
    private inner class HistoryAdapter : RecyclerView.Adapter<PlainViewHolder>() {
        override fun getItemCount(): Int = presenter.getTasks().size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlainViewHolder {
            val holder = PlainViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_task_history, parent, false))
            // bindingAdapterPosition is -1 (NO_POSITION) while a holder is being removed or
            // rebound; the takeIf check drops taps in that window.
            holder.itemView.setOnClickListener { holder.bindingAdapterPosition.takeIf { it >= 0 }?.let { openTask(it) } }
            holder.itemView.findViewById<View>(ViewIds.priorityButton)!!.setOnClickListener { button ->
                holder.bindingAdapterPosition.takeIf { it >= 0 }?.let { showOptions(it, button) }
            }
            return holder
        }

        override fun onBindViewHolder(holder: PlainViewHolder, position: Int) {
            val task = presenter.getTasks()[position]
            val view = holder.itemView
            val fields = task.latestTranscription?.mergeFields
            // Blank parts are dropped before joining, so a blank last name leaves just the first
            // name with no trailing space; with no merge fields the result is null.
            val name = fields?.let { listOf(it.firstName, it.lastName) }?.filter { it.isNotBlank() }?.joinToString(" ")
            view.findViewById<TextView>(ViewIds.titleTextView)!!.text =
                if (name.isNullOrBlank()) getString(R.string.task_title, task.id) else name
            // A null createdAt leaves the field empty.
            view.findViewById<TextView>(ViewIds.createdAtTextView)!!.text = task.createdAt?.let { dateFormat.format(it) }
            // Kotlin's uppercase() uses the invariant root locale, so the status text does not
            // change with the device language.
            view.findViewById<TextView>(ViewIds.statusTextView)!!.text = task.status.uppercase()
            // The stored priority value is converted to the button's own priority type through
            // priorityOf.
            view.findViewById<PriorityButton>(ViewIds.priorityButton)!!.priority = priorityOf(task.priority).toButtonPriority()
        }
    }
}

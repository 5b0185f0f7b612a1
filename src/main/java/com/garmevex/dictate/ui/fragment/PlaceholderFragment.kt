/*
 * Lists the approval tasks held by ApprovalPresenter and turns the presenter's callbacks into
 * views: onTasksLoaded shows the list, while onTasksEmpty and showError swap it for the
 * placeholder with different texts. The presenter is injected and attached in onCreate, and the
 * fragment forwards resume, pause and destroy to it. The adapter keeps no copy of the tasks; it
 * reads them from the presenter by position, so each reload is a notifyDataSetChanged over the
 * presenter's current list. Approve and reject taps pass the row's position back to the presenter.
 */
package com.garmevex.dictate.ui.fragment

import android.os.Bundle
import android.text.format.DateFormat
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.component.DaggerApprovalComponent
import com.garmevex.dictate.decoration.SeparatorDecoration
import com.garmevex.dictate.extensions.buildTaskTitle
import com.garmevex.dictate.extensions.trackScreen
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.presenter.ApprovalPresenter
import com.garmevex.dictate.ui.fragment.callbacks.HomeInterface
import com.garmevex.dictate.ui.view.custom.PlaceholderView
import com.garmevex.dictate.viewholder.PlainViewHolder
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject

/**
 * The approvals tab of the home screen: the documents waiting for the user's approval, each with an
 * approve and a reject button, or a placeholder when there are none. Pull to refresh asks the home
 * host to reload the tasks.
 */
class PlaceholderFragment : ViewCacheFragment(), ApprovalPresenter.ApprovalView {

    /**
     * Null until injection in onCreate.
     */
    @Inject
    @JvmField
    var approvalPresenter: ApprovalPresenter? = null

    /**
     * Lazy, so the component is built on the first inject call and reused after that.
     */
    private val component by lazy {
        DaggerApprovalComponent.builder()
            .appComponent(app().appComponent)
            .build()
    }

    override fun getLayoutId(): Int = R.layout.fragment_list

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes first, so the presenter exists for attachView
        component.inject(this)
        super.onCreate(savedInstanceState)
        // The view is attached once per fragment instance, not once per view; callbacks that
        // arrive while there is no view return early.
        approvalPresenter?.attachView(this)
    }

    override fun onViewReady() {
        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!
        refreshLayout.setColorSchemeResources(R.color.progressBarPrimary, R.color.colorAccentSecondary, R.color.colorAccentQuaternary)
        refreshLayout.setOnRefreshListener {
            (activity as? HomeInterface)?.refreshTasks(true)
            // The list itself follows the database, so the spinner needs no answer to stop
            refreshLayout.isRefreshing = false
        }
    }

    override fun onResume() {
        super.onResume()
        // The presenter's resume follows the fragment's own, and its pause comes before it.
        approvalPresenter?.resume()
        trackScreen(activity, "Approval screen")
    }

    override fun onPause() {
        approvalPresenter?.pause()
        super.onPause()
    }

    override fun onDestroy() {
        // destroy runs in onDestroy rather than onDestroyView, matching attachView in onCreate.
        approvalPresenter?.destroy()
        super.onDestroy()
    }

    override fun onTasksLoaded() {
        // Presenter callbacks can arrive while the view is gone, and they are dropped then.
        val view = view ?: return
        view.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.visibility = View.VISIBLE
        view.findViewById<PlaceholderView>(ViewIds.placeholderView)!!.hide()

        val recycler = view.findViewById<RecyclerView>(ViewIds.recyclerView)!!
        val adapter = recycler.adapter as? ApprovalTasksAdapter
        // Later loads reuse the adapter and only notify it, since it reads from the presenter;
        // setting up again would add a second divider decoration.
        if (adapter != null) {
            adapter.notifyDataSetChanged()
            return
        }
        // First load: the divider, adapter and layout manager are set once
        recycler.addItemDecoration(SeparatorDecoration(requireContext(), R.drawable.recycler_view_queue_divider, 0))
        recycler.layoutManager = LinearLayoutManager(requireContext())
        recycler.adapter = ApprovalTasksAdapter(
            TextAppearanceSpan(context, R.style.TaskTitle),
            TextAppearanceSpan(context, R.style.TaskVidDob),
            resources.getString(R.string.no_name)
        )
    }

    override fun onTasksEmpty() {
        val view = view ?: return
        // The list is hidden so only the placeholder shows; onTasksLoaded makes it visible again
        // and hides the placeholder.
        view.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.visibility = View.GONE
        view.findViewById<PlaceholderView>(ViewIds.placeholderView)!!.setTexts(
            resources.getString(R.string.no_approval_task),
            resources.getString(R.string.no_approval_task_desc)
        )
    }

    /**
     * Without a user the home's screens are closed, as on the draft tab.
     */
    override fun showNoUser(show: Boolean) {
        // The show flag is not read: every call closes the screens, whatever its value.
        taskNavigator.dismissAll()
    }

    override fun showError(error: ErrorMessage) {
        val view = view ?: return
        view.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.visibility = View.GONE
        // Only the code is shown, not the server's message; for example, code 500 fills the
        // error_code text with 500.
        view.findViewById<PlaceholderView>(ViewIds.placeholderView)!!.setTexts(
            resources.getString(R.string.error_happen),
            String.format(resources.getString(R.string.error_code), error.code)
        )
    }

    /**
     * True while attached and once injection supplied the presenter.
     */
    override fun ready(): Boolean = isAdded && approvalPresenter != null

    /**
     * Rows of the presenter's approval tasks; the buttons approve or reject the task of their row.
     */
    private inner class ApprovalTasksAdapter(
        private val titleSpan: TextAppearanceSpan,
        private val dobSpan: TextAppearanceSpan,
        private val noName: String
    ) : RecyclerView.Adapter<PlainViewHolder>() {

        /**
         * The parse format is pinned to Locale.US so stored dates read the same on every device,
         * while the display format below follows the device locale.
         */
        private val dobParseFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        private val dobDisplayFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())

        /**
         * The count is 0 while the presenter is missing or returns no task list.
         */
        override fun getItemCount(): Int = approvalPresenter?.getTasks()?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlainViewHolder {
            val holder = PlainViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_approval_task, parent, false))
            holder.itemView.findViewById<Button>(ViewIds.approveButton)!!.setOnClickListener {
                // The position is read at tap time, so a row shifted by an earlier change reports
                // its current index; NO_POSITION, which occurs during pending layout changes, is
                // ignored.
                holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let {
                    approvalPresenter?.updateTaskApproval(it, true)
                }
            }
            holder.itemView.findViewById<Button>(ViewIds.rejectButton)!!.setOnClickListener {
                holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let {
                    approvalPresenter?.updateTaskApproval(it, false)
                }
            }
            return holder
        }

        override fun onBindViewHolder(holder: PlainViewHolder, position: Int) {
            val task = approvalPresenter?.getTask(position) ?: return
            holder.itemView.findViewById<TextView>(ViewIds.titleNumber)!!.text =
                buildTaskTitle(task, titleSpan, dobSpan, dobDisplayFormat, dobParseFormat, noName).first
            holder.itemView.findViewById<TextView>(ViewIds.createdAtTextView)!!.text =
                if (task.isValid()) task.createdAt?.let { DateFormat.getDateFormat(holder.itemView.context).format(it) } ?: "" else ""
        }
    }
}

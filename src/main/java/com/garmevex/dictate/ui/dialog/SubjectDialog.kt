/*
 * Lets the user pick a subject on two tabs, the schedule (narrowed by the patient-list filter) and
 * a search over all subjects, with the dialog and SubjectPresenter calling each other. Tab
 * changes, the search field and the list-type picker ask the presenter for data, and it answers
 * through the SubjectsView callbacks. A callback carrying a search flag is ignored unless that
 * flag matches the open tab, so a late answer for the other tab never replaces what is shown. A
 * tapped row goes to presenter.updateSubject, and a non-null subject arriving in
 * notifySubjectUpdated is delivered under resultKey() before the dialog closes. Injection and
 * attachView happen in onCreate, so the presenter is ready before onViewCreated starts the first
 * load.
 */
package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.component.SubjectComponent
import com.garmevex.dictate.core.model.enums.ScheduleSearchMode
import com.garmevex.dictate.di.module.SubjectModule
import com.garmevex.dictate.extensions.getPatientListUsers
import com.garmevex.dictate.extensions.getSubjectHistorySettings
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.presenter.ScheduleSubjectFilters
import com.garmevex.dictate.rules.presenter.SubjectPresenter
import com.garmevex.dictate.ui.fragment.app
import javax.inject.Inject

/**
 * Picks the subject of the recording "uuid": from the day's schedule or from a search over all
 * subjects. The picked subject is stored on the task queue and handed to the screen below under
 * [resultKey]; cancelling closes the dialog with no result. A user with patient lists picks the
 * list the schedule comes from (all lists until one is picked).
 */
class SubjectDialog : BaseDialogFragment(), SubjectPresenter.SubjectsView {

    companion object {
        private val className = SubjectDialog::class.java.name

        fun resultKey(): String = className
    }

    @Inject
    lateinit var presenter: SubjectPresenter

    /**
     * Which tab is open; load() and isShown() both read it, and it starts on the schedule to match
     * tab 0.
     */
    private var mode = ScheduleSearchMode.SCHEDULE

    /**
     * One filter object for the life of the dialog: the list picker changes listType on it, and
     * schedule loads and searches read it.
     */
    private val filters = ScheduleSubjectFilters()

    /**
     * The lambda reads presenter only when a row is tapped, so building the adapter before
     * injection in onCreate is fine.
     */
    private val adapter = SubjectListAdapter { presenter.updateSubject(it) }

    override fun getLayoutResId(): Int = R.layout.dialog_subject

    override fun isTranslucentEnabled(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        SubjectComponent.builder()
            .component(app().appComponent)
            .module(SubjectModule())
            .build()
            .inject(this)
        super.onCreate(savedInstanceState)
        presenter.attachView(this)
        // A missing "uuid" argument leaves the presenter with an empty id.
        presenter.uuid = requireArguments().getString("uuid") ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(ViewIds.searchRecyclerView)!!.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@SubjectDialog.adapter
        }
        view.findViewById<TabLayout>(ViewIds.tabLayout)!!.apply {
            addTab(newTab().setText(R.string.subject_schedule))
            addTab(newTab().setText(R.string.subject_search))
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Tab positions follow the order of the addTab calls above: 0 is the schedule,
                    // any other position is search.
                    mode = if (tab.position == 0) ScheduleSearchMode.SCHEDULE else ScheduleSearchMode.SEARCH
                    load(false)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}

                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
        }
        view.findViewById<EditText>(ViewIds.searchEditText)!!.setOnEditorActionListener { v, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return@setOnEditorActionListener false
            val search = mode == ScheduleSearchMode.SEARCH
            // Both modes hand the typed text and the filters to the presenter first.
            presenter.searchSubject(v.text.toString(), search, getSubjectHistorySettings(), filters)
            // In search mode a refreshed load follows; in schedule mode the schedule list is shown
            // straight away with no new load.
            if (search) load(true) else showSubjectResults(false)
            true
        }
        // The list-type row and its divider stay hidden for a user with no patient lists.
        val lists = getPatientListUsers()
        if (lists.isNotEmpty()) {
            view.findViewById<View>(ViewIds.relativeLayoutListType)!!.apply {
                visibility = View.VISIBLE
                setOnClickListener { pickListType(lists) }
            }
            view.findViewById<View>(ViewIds.listTypeDivider)!!.visibility = View.VISIBLE
        }
        view.findViewById<Button>(ViewIds.cancelButton)!!.setOnClickListener { dismissCard() }
        load(false)
    }

    // The first item, all lists, drops the list filter
    private fun pickListType(lists: List<String>) {
        val items = listOf(getString(R.string.subject_all_lists)) + lists
        AlertDialog.Builder(requireContext())
            .setItems(items.toTypedArray()) { _, which ->
                filters.listType = lists.getOrNull(which - 1)
                requireView().findViewById<TextView>(ViewIds.textViewListTypeValue)!!.text = items[which]
                // Refreshes with the new filter; in search mode findAllSubjects takes no filters,
                // so only the schedule tab is narrowed.
                load(true)
            }
            .show()
    }

    private fun load(refresh: Boolean) {
        when (mode) {
            ScheduleSearchMode.SCHEDULE ->
                presenter.findScheduleSubjects(refresh, getSubjectHistorySettings(), filters)
            ScheduleSearchMode.SEARCH -> presenter.findAllSubjects(refresh, getSubjectHistorySettings())
        }
    }

    /**
     * True only for answers that belong to the open tab; for example, search = true while mode is
     * SCHEDULE gives false.
     */
    private fun isShown(search: Boolean) = search == (mode == ScheduleSearchMode.SEARCH)

    override fun ready(): Boolean = isAdded && view != null

    override fun showLoading(loading: Boolean) {
        requireView().findViewById<ProgressBar>(ViewIds.progressBar)!!.visibility =
            if (loading) View.VISIBLE else View.GONE
    }

    override fun showError(errorMessage: ErrorMessage, search: Boolean) {
        if (!isShown(search)) return
        // An empty server message falls back to the generic loading error.
        showMessage(errorMessage.message.ifEmpty { getString(R.string.subject_loading_error) })
    }

    override fun notifySubjectUpdated(subject: Subject?) {
        // A failed update comes back as null and leaves the dialog open.
        if (subject == null) return
        setBackStackResult(resultKey(), subject)
        dismissCard()
    }

    override fun showSubjectResults(search: Boolean) {
        if (!isShown(search)) return
        // The rows come from the presenter's list for the open tab.
        adapter.subjects = if (search) presenter.searchSubjects else presenter.scheduleSubjects
        requireView().findViewById<TextView>(ViewIds.textViewSearchEmpty)!!.visibility = View.GONE
    }

    override fun notifyEmptyResults(search: Boolean) {
        if (!isShown(search)) return
        adapter.subjects = emptyList()
        showMessage(getString(R.string.subject_no_results))
    }

    override fun notifyInvalidToken() {
        // Only closes the dialog; nothing is delivered to the screen below.
        dismissCard()
    }

    private fun showMessage(message: String) {
        requireView().findViewById<TextView>(ViewIds.textViewSearchEmpty)!!.apply {
            text = message
            visibility = View.VISIBLE
        }
    }

    override fun dismissCard(delay: Long) {
        // Closes at once with no fade, so delay is not used; the isAdded check covers calls that
        // arrive after the fragment is gone.
        if (isAdded) component.closeDialog()
    }

    private class SubjectListAdapter(private val onPick: (Subject) -> Unit) :
        RecyclerView.Adapter<SubjectListAdapter.Holder>() {

        var subjects: List<Subject> = emptyList()
            set(value) {
                field = value
                // Any new list redraws every row, because the adapter tracks no per-item changes.
                notifyDataSetChanged()
            }

        class Holder(val textView: TextView) : RecyclerView.ViewHolder(textView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_subject, parent, false) as TextView)

        override fun getItemCount(): Int = subjects.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val subject = subjects[position]
            // Empty parts are skipped, so a subject with no prefix, name "Ann" and last name "Lee"
            // shows as "Ann Lee" with no leading space.
            holder.textView.text = listOf(subject.prefix, subject.name, subject.lastName)
                .filter { it.isNotEmpty() }
                .joinToString(" ")
            holder.textView.setOnClickListener { onPick(subject) }
        }
    }
}

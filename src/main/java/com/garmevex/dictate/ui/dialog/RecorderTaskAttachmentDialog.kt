/*
 * Shows a task's attachments in a list dialog and lets the user toggle or delete each one, or ask
 * for a new attachment from files or the camera. The dialog injects its presenter, attaches itself
 * as the presenter's view, and asks it to load data for the "uuid" argument. The presenter reports
 * back through onTaskAttachmentsLoaded, and the list adapter reads rows through getAttachmentCount
 * and getTaskAttachment. Requests for a new attachment are not handled here: the chosen
 * AttachmentAction is written under resultKey() for the previous back stack entry to pick up.
 */
package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.common.adapter.attachment.AttachmentAdapterCallback
import com.garmevex.dictate.common.adapter.attachment.AttachmentsAdapter
import com.garmevex.dictate.common.recorder.DRecorderView
import com.garmevex.dictate.extensions.getFilesDirPath
import com.garmevex.dictate.component.RecorderTaskAttachmentDialogInjector
import com.garmevex.dictate.component.RecorderTaskAttachmentsComponentImpl
import com.garmevex.dictate.di.module.RecorderTaskAttachmentsModule
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.presenter.RecorderTaskAttachmentsPresenter
import com.garmevex.dictate.ui.fragment.RecorderFragment
import com.garmevex.dictate.ui.fragment.app
import java.io.File
import javax.inject.Inject

class RecorderTaskAttachmentDialog : BaseDialogFragment(),
        RecorderTaskAttachmentsPresenter.RecorderTaskAttachmentsView,
        AttachmentAdapterCallback {

    /**
     * Resolved on first access. The cast fails with an exception unless the parent is a
     * NavHostFragment whose primary navigation fragment is a RecorderFragment.
     */
    val recorderView: DRecorderView by lazy {
        (parentFragment as NavHostFragment).run {
            childFragmentManager.primaryNavigationFragment as RecorderFragment
        }.getRecorderView()
    }

    override fun getLayoutResId() = R.layout.fragment_task_attachments

    override fun isTranslucentEnabled() = false

    @Inject
    lateinit var recorderTaskAttachmentsPresenter: RecorderTaskAttachmentsPresenter

    /**
     * Built once, on first access, from the application's component. onCreate triggers it through
     * inject.
     */
    private val componentLazy: RecorderTaskAttachmentDialogInjector by lazy {
        RecorderTaskAttachmentsComponentImpl.builder()
                .setAppComponent(app().appComponent)
                .setTaskAttachmentsModule(RecorderTaskAttachmentsModule())
                .build()
    }

    /**
     * These are the values written to the previous back stack entry under resultKey().
     */
    enum class AttachmentAction {
        OPEN_FILE_MANAGER,
        SHOW_CAMERA_PHOTO_ACTIVITY
    }

    /**
     * Injection runs before anything reads the lateinit presenter. Calling attachView before
     * inject would throw an uninitialized-property error.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        componentLazy.inject(this)
        super.onCreate(savedInstanceState)
        recorderTaskAttachmentsPresenter.attachView(this)
    }

    /**
     * The presenter is released only when the fragment itself is destroyed, not when its view is
     * torn down.
     */
    override fun onDestroy() {
        super.onDestroy()
        recorderTaskAttachmentsPresenter.destroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Re-enables both add buttons, which a click disables, so they work again each time this
     * screen resumes.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<Button>(ViewIds.addAttachmentButton)!!.isEnabled = true
        requireView().findViewById<FloatingActionButton>(ViewIds.openCameraButton)!!.isEnabled = true
    }

    /**
     * The toolbar, the disabled refresh and the adapter are all in place before loading starts,
     * because the presenter's callback touches these views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbarAndButtons()
        disableRefresh()
        setupAttachmentsList()
        loadAttachments()
    }

    /**
     * Lets the presenter check that the fragment is still attached before it calls back.
     */
    override fun ready() = isAdded

    /**
     * On a non-empty result a fresh adapter is built and then the list is revealed; on an empty
     * one the warning replaces the list.
     */
    override fun onTaskAttachmentsLoaded(empty: Boolean) {
        if (empty) {
            context?.let {
                val string = it.resources.getString(R.string.no_attachment_found)
                showWarning(string)
            }
        } else {
            setupAttachmentsList()
            showAttachments()
        }
    }

    override fun onAttachmentRemoved(position: Int) {
    }

    override fun onAttachmentClick(position: Int) {
        showAttachmentOptions(position)
    }

    /**
     * The adapter gets both its count and its rows from the presenter, so presenter data and
     * adapter stay in step after notifyDataSetChanged.
     */
    override fun getAttachmentCount(): Int {
        return recorderTaskAttachmentsPresenter.taskAttachmentSize()
    }

    override fun getTaskAttachment(position: Int): TaskAttachment? {
        return recorderTaskAttachmentsPresenter.getTaskAttachment(position)
    }

    override fun dismissCard(delay: Long) {
        dismiss()
    }

    /**
     * Any existing adapter is notified first and then replaced by a new AttachmentsAdapter that
     * calls back into this dialog. Without a context only the notify happens.
     */
    private fun setupAttachmentsList() {
        requireView().findViewById<RecyclerView>(ViewIds.attachmentsRecyclerView)!!.adapter?.notifyDataSetChanged()
        context?.let {
            requireView().findViewById<RecyclerView>(ViewIds.attachmentsRecyclerView)!!.setHasFixedSize(true)
            val attachmentsAdapter = AttachmentsAdapter(it, this, true)
            requireView().findViewById<RecyclerView>(ViewIds.attachmentsRecyclerView)!!.adapter = attachmentsAdapter
        }
    }

    private fun disableRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.isEnabled = false
    }

    private fun setupToolbarAndButtons() {
        // The toolbar's back arrow hands navigation to the component rather than dismissing the
        // dialog.
        requireView().findViewById<TextView>(ViewIds.toolbarTitle)!!.text = resources.getString(R.string.attachments)
        requireView().findViewById<Toolbar>(ViewIds.toolbar)!!.setNavigationIcon(R.drawable.abc_ic_ab_back_material_fragment)
        requireView().findViewById<Toolbar>(ViewIds.toolbar)!!.setNavigationOnClickListener {
            component.navigateBack()
        }
        // The chosen action is handed back to the previous screen through its saved state
        requireView().findViewById<Button>(ViewIds.addAttachmentButton)!!.setOnClickListener {
            // Disabled to block repeated taps; onResume turns it on again. If there is no previous
            // back stack entry, nothing is recorded but the button stays disabled.
            it.isEnabled = false
            findNavController().previousBackStackEntry?.run {
                savedStateHandle
                        ?.set(resultKey(), AttachmentAction.OPEN_FILE_MANAGER)
            }
        }
        requireView().findViewById<FloatingActionButton>(ViewIds.openCameraButton)!!.setOnClickListener {
            it.isEnabled = false
            findNavController().previousBackStackEntry?.run {
                savedStateHandle
                        ?.set(resultKey(), AttachmentAction.SHOW_CAMERA_PHOTO_ACTIVITY)
            }
        }
    }

    private fun loadAttachments() {
        // With no arguments or no "uuid" string, nothing is requested from the presenter.
        arguments?.getString("uuid")?.let {
            recorderTaskAttachmentsPresenter.loadData(it)
        }
    }

    private fun showAttachmentOptions(position: Int) {
        activity?.also {
            val builder = AlertDialog.Builder(it)
            builder.setTitle(R.string.attachment_options)
            val taskAttachment = recorderTaskAttachmentsPresenter.getTaskAttachmentForId(position)
            // A missing attachment counts as not included, so the toggle then offers "include".
            val include = taskAttachment?.include ?: false
            // For example, if inclusion is allowed and include is false, the options are include
            // and delete. If inclusion is not allowed, only delete is offered.
            val options = mutableListOf<Int>().apply {
                if(recorderTaskAttachmentsPresenter.canTaskAttachmentBeIncluded(position)) {
                    add(if (include) R.string.exclude else R.string.include)
                }
                add(R.string.delete)
            }.map {
                builder.context.resources.getString(it)
            }.toTypedArray<CharSequence>()
            builder.setItems(options) { dialog, which ->
                // With a single option only "delete" is shown, so shift it to its own index
                when (which + if (options.size == 1) 1 else 0) {
                    0 -> {
                        // Index 0 flips the current include flag. It is only reachable when two
                        // options are shown.
                        recorderTaskAttachmentsPresenter.includeTaskAttachment(position, !include)
                    }
                    1 -> {
                        // The app's files directory is passed to the presenter as a File along
                        // with the position to delete.
                        getFilesDirPath(builder.context).also {
                            recorderTaskAttachmentsPresenter.deleteTaskAttachment(position, File(it))
                        }
                    }
                }
            }
            builder.show()
        }
    }

    private fun showAttachments() {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.isRefreshing = false
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.progressBar)!!.visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.warningTextView)!!.visibility = View.GONE
    }

    private fun showWarning(warningMessage: String) {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.isRefreshing = false
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.visibility = View.GONE
        requireView().findViewById<ProgressBar>(ViewIds.progressBar)!!.visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.warningTextView)!!.visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.warningTextView)!!.text = warningMessage
        // Detaching the adapter drops any rows left from an earlier load.
        requireView().findViewById<RecyclerView>(ViewIds.attachmentsRecyclerView)!!.adapter = null
    }

    companion object {
        /**
         * The key is the class's fully qualified name, so the reader of the result must use this
         * same function.
         */
        fun resultKey() = tag

        private val tag = RecorderTaskAttachmentDialog::class.java.name
    }
}

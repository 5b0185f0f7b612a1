/*
 * Displays one stored task, loaded by id through a presenter that is attached in onCreate and
 * stopped in onDestroy, so the presenter outlives each view. onViewReady shows the spinner and
 * calls loadTask. The presenter then calls showTaskUpdated for the title and status, which asks
 * for the detail once, and showTaskDetail renders the fields as HTML into a WebView. The approve,
 * reject and send-back dialogs each answer under a saved-state key that is cleared before the
 * dialog opens and again on the answer. Each answer then shows the loading card and calls the
 * presenter, whose success callbacks pop the screen. Errors are posted through a Handler to
 * ErrorDisplayRunnable.
 */
package com.garmevex.dictate.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.component.TaskDetailComponentImpl
import com.garmevex.dictate.component.TaskDetailFragmentInjector
import com.garmevex.dictate.extensions.trackScreen
import com.garmevex.dictate.navigation.TaskEditorNavigator
import com.garmevex.dictate.navigation.removeSavedStateFromNavController
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskDetail
import com.garmevex.dictate.rules.presenter.TaskDetailPresenter
import com.garmevex.dictate.ui.dialog.ConfirmApproveRejectDialog
import com.garmevex.dictate.ui.dialog.RejectDocumentDialog
import com.garmevex.dictate.ui.dialog.SendBackDocumentDialog
import javax.inject.Inject

/**
 * A task's transcription: its fields in the document's order, with edit, approve, reject and send
 * back while the task waits for approval.
 *
 * Argument: "taskId" (Int), a task stored in Realm.
 */
class TaskDetailFragment : BaseFragment(), TaskDetailPresenter.TaskDetailView {

    @Inject
    lateinit var presenter: TaskDetailPresenter

    @Inject
    lateinit var taskEditorNavigator: TaskEditorNavigator

    /**
     * Built lazily on first use, which is the inject call in onCreate.
     */
    private val component: TaskDetailFragmentInjector by lazy {
        TaskDetailComponentImpl.builder()
            .appComponent(app().appComponent)
            .build()
    }

    /**
     * The loading card shown while an approval, rejection or send back runs.
     */
    inner class LoadingController {
        fun show() {
            taskEditorNavigator.showLoadingDialog()
        }

        // Closes the loading card if it is the destination on top
        fun hide() {
            // Only the loading card is closed; any other destination on top is left alone.
            if (findNavController().currentDestination?.id == R.id.loadingDialog) {
                taskNavigator.closeDialog()
            }
        }
    }

    val loadingController = LoadingController()

    private var errorDialog: AlertDialog? = null

    /**
     * Missing arguments or a missing key both give -1.
     */
    private val taskId: Int get() = arguments?.getInt("taskId", -1) ?: -1

    override fun getLayoutId(): Int = R.layout.fragment_task_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must run before super.onCreate and attachView, since both the presenter and
        // the navigator come from it.
        component.inject(this)
        super.onCreate(savedInstanceState)
        presenter.attachView(this)
        taskEditorNavigator.setFragment(this)
    }

    override fun onViewReady() {
        trackScreen(activity, "Task Detail screen")
        val view = requireView()
        view.findViewById<Toolbar>(ViewIds.toolbar)!!.apply {
            setNavigationIcon(R.drawable.abc_ic_ab_back_material_fragment)
            // Popping is skipped once the fragment is detached.
            setNavigationOnClickListener { if (isAdded) findNavController().popBackStack() }
        }
        view.findViewById<SwipeRefreshLayout>(ViewIds.documentSwipeRefreshLayout)!!.apply {
            setColorSchemeResources(R.color.progressBarPrimary, R.color.colorAccentSecondary, R.color.colorAccentQuaternary)
            setOnRefreshListener { presenter.requestTaskDetailIfNeeded() }
        }
        view.findViewById<View>(ViewIds.editFabButton)!!.setOnClickListener { editDocument() }
        view.findViewById<Button>(ViewIds.approveButton)!!.setOnClickListener { confirmApproval(true) }
        view.findViewById<Button>(ViewIds.rejectButton)!!.setOnClickListener { rejectDocument() }
        // Tapping the error text shows the spinner again and repeats the detail request.
        view.findViewById<TextView>(ViewIds.warningTextView)!!.setOnClickListener {
            showLoading()
            presenter.requestTaskDetailIfNeeded()
        }
        showLoading()
        presenter.loadTask(taskId)
        // An edit saved in the editor arrives while this view is gone (the editor replaced it)
        findNavController().currentBackStackEntry?.savedStateHandle?.remove<TaskDetail>(TaskEditorFragment.resultKey())?.let { presenter.taskDetail = it }
        // When the view is recreated, a detail already held by the presenter, including one just
        // taken from the editor's result, is shown without waiting for a reload.
        presenter.taskDetail?.let { showTaskDetail(it, presenter.isTaskEditable()) }
    }

    override fun onDestroy() {
        // The error dialog is dismissed so it does not outlive the fragment, and the presenter is
        // stopped only at this point, not when the view is destroyed.
        errorDialog?.dismiss()
        errorDialog = null
        presenter.stop()
        super.onDestroy()
    }

    override fun ready(): Boolean = isAdded && view != null

    // Edits the shown detail; the saved detail comes back from the editor
    private fun editDocument() {
        val detail = presenter.taskDetail ?: return
        // A stale result from an earlier edit is removed first, so it cannot be delivered as the
        // answer to this one.
        removeSavedStateFromNavController<TaskDetail>(TaskEditorFragment.resultKey())
        taskEditorNavigator.showTaskEditor(taskId, detail, viewLifecycleOwner) { edited ->
            removeSavedStateFromNavController<TaskDetail>(TaskEditorFragment.resultKey())
            presenter.taskDetail = edited
            showTaskDetail(edited, presenter.isTaskEditable())
        }
    }

    // Asks to confirm an approval (true) or a rejection (false), then sends it
    private fun confirmApproval(approve: Boolean) {
        removeSavedStateFromNavController<Boolean>(ConfirmApproveRejectDialog.resultKey())
        // Both approve and reject reach the presenter through the same call, with approved telling
        // them apart.
        taskEditorNavigator.showConfirmApproveReject(approve, viewLifecycleOwner) { approved ->
            removeSavedStateFromNavController<Boolean>(ConfirmApproveRejectDialog.resultKey())
            taskNavigator.closeDialog()
            loadingController.show()
            presenter.updateTaskStatus(approved)
        }
    }

    // Rejects the document or sends it back for changes, as the user picks
    private fun rejectDocument() {
        removeSavedStateFromNavController<Boolean>(RejectDocumentDialog.resultKey())
        taskEditorNavigator.showRejectDocumentDialog(viewLifecycleOwner) { reject ->
            removeSavedStateFromNavController<Boolean>(RejectDocumentDialog.resultKey())
            taskNavigator.closeDialog()
            // A rejection goes through a second dialog, the approve/reject confirmation with
            // false; any other answer goes to send back.
            if (reject) confirmApproval(false) else sendBack()
        }
    }

    private fun sendBack() {
        removeSavedStateFromNavController<String>(SendBackDocumentDialog.resultKey())
        taskEditorNavigator.showSendBackDialog(presenter.reason, viewLifecycleOwner) { reason ->
            removeSavedStateFromNavController<String>(SendBackDocumentDialog.resultKey())
            taskNavigator.closeDialog()
            loadingController.show()
            // The dialog sends null when no reason was entered
            presenter.sendBackTask(reason.orEmpty(), true)
        }
    }

    override fun showInvalidToken() {
        loadingController.hide()
        taskNavigator.showAuthFragment(true, true)
    }

    override fun showLoading() {
        // Returns without effect when the view is gone.
        val view = view ?: return
        view.findViewById<ProgressBar>(ViewIds.progressBar)!!.visibility = View.VISIBLE
        view.findViewById<TextView>(ViewIds.warningTextView)!!.visibility = View.GONE
        view.findViewById<SwipeRefreshLayout>(ViewIds.documentSwipeRefreshLayout)!!.visibility = View.GONE
    }

    // The fields in the document's order, each as a heading and its text
    override fun showTaskDetail(taskDetail: TaskDetail, displayEditApproval: Boolean) {
        val view = requireView()
        val html = StringBuilder()
        // Output follows taskDetail.order, and keys with no entry in fields are skipped; for
        // example, order [A, B] with only B in fields gives "<h4>B</h4><div>x</div>" for B's value
        // x. Keys are escaped, and values are appended as markup.
        taskDetail.order.forEach { key ->
            taskDetail.fields[key]?.let { value ->
                html.append("<h4>").append(Html.escapeHtml(key)).append("</h4><div>").append(value).append("</div>")
            }
        }
        view.findViewById<WebView>(ViewIds.documentWebView)!!
            .loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null)
        view.findViewById<SwipeRefreshLayout>(ViewIds.documentSwipeRefreshLayout)!!.apply {
            isRefreshing = false
            visibility = View.VISIBLE
        }
        view.findViewById<ProgressBar>(ViewIds.progressBar)!!.visibility = View.GONE
        view.findViewById<TextView>(ViewIds.warningTextView)!!.visibility = View.GONE
        // The edit controls show whenever displayEditApproval is true, while the edit button also
        // needs the presenter's editApprovalEnabled.
        view.findViewById<View>(ViewIds.editController)!!.visibility = if (displayEditApproval) View.VISIBLE else View.GONE
        updateEditDocument(displayEditApproval && presenter.editApprovalEnabled)
    }

    override fun updateEditDocument(enable: Boolean) {
        view?.findViewById<View>(ViewIds.editFabButton)?.visibility = if (enable) View.VISIBLE else View.GONE
    }

    // The approval or rejection is saved: the task leaves the approval list
    override fun showTaskValueUpdated(taskUpdated: Boolean) {
        loadingController.hide()
        // Approval and rejection both end here and leave the screen.
        if (isAdded) findNavController().popBackStack()
    }

    // The stored task changed: its title is shown again, and its detail is asked for once
    override fun showTaskUpdated() {
        val task = presenter.task ?: return
        val names = task.latestTranscription?.mergeFields?.let { listOf(it.firstName, it.lastName) }
        // Blank names are dropped and the rest are joined with a space; for example, first name ""
        // and last name "L" give "L". When nothing is left, or there are no merge fields, the
        // title is the task_title string with the task id.
        val name = names?.filter { it.isNotBlank() }?.joinToString(" ")
        view?.findViewById<TextView>(ViewIds.toolbarTitle)?.text =
            if (name.isNullOrBlank()) getString(R.string.task_title, task.id) else name
        view?.findViewById<TextView>(ViewIds.statusTextView)?.text = task.status.uppercase()
        // The detail is requested only while none is held, so repeated task updates do not reload
        // it.
        if (presenter.taskDetail == null) presenter.requestTaskDetailIfNeeded()
    }

    override fun showTaskDetailError(error: ErrorMessage) {
        postError(getString(R.string.failed_load_document), error)
    }

    override fun showTaskUpdateError(error: ErrorMessage) {
        postError(getString(R.string.failed_update_document), error)
    }

    override fun showSendBackError(error: ErrorMessage, message: String) {
        postError(getString(R.string.failed_send_back_document), error)
    }

    override fun showSendBackSuccessful() {
        loadingController.hide()
        if (isAdded) findNavController().popBackStack()
    }

    private fun postError(text: String, error: ErrorMessage) {
        try {
            // The error display is posted to run after the current work; a failure to post is
            // passed to LoggerDelegate.emitter when one is set.
            Handler().post(ErrorDisplayRunnable(this, text, error))
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    // Shows the error text in place of the document when none is shown; a tap asks again
    fun showErrorText(text: String) {
        val view = view ?: return
        view.findViewById<SwipeRefreshLayout>(ViewIds.documentSwipeRefreshLayout)!!.isRefreshing = false
        view.findViewById<ProgressBar>(ViewIds.progressBar)!!.visibility = View.GONE
        // The error replaces the content only when no detail is held; a document already shown
        // stays visible.
        if (presenter.taskDetail == null) {
            view.findViewById<SwipeRefreshLayout>(ViewIds.documentSwipeRefreshLayout)!!.visibility = View.GONE
            view.findViewById<TextView>(ViewIds.warningTextView)!!.apply {
                visibility = View.VISIBLE
                this.text = text + "\n\n" + getString(R.string.tap_to_refresh)
            }
        }
    }

    fun showErrorMessage(message: ErrorMessage) {
        // Any open error dialog is dismissed first, so only one is shown at a time.
        errorDialog?.dismiss()
        errorDialog = AlertDialog.Builder(requireContext(), R.style.AppDialog)
            .setTitle(R.string.error_happen)
            .setMessage(errorMessageText(resources, message))
            .setPositiveButton(R.string.ok) { _, _ ->
                errorDialog?.dismiss()
                errorDialog = null
            }
            .show()
    }
}

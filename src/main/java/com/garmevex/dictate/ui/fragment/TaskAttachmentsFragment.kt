/*
 * Lists a task's attachments and lets the user add files from a picker or the camera, and include,
 * exclude, delete or download existing ones. The presenter owns the attachment list and the task
 * id. The fragment is its view: it reads that list through the adapter callbacks and switches
 * between loading, content and warning states as the presenter reports full loads and single-item
 * changes. Picked files are checked here for size and type, then handed to
 * TaskAttachmentUploadService, whose local broadcasts are received only between onResume and
 * onPause and are passed back to the presenter. A download drives one progress dialog, held in
 * three nullable fields that are set and cleared together.
 */
package com.garmevex.dictate.ui.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.garmevex.dictate.R
import com.garmevex.dictate.TproApplication
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.navigation.removeSavedStateFromNavController
import com.garmevex.dictate.navigation.TaskAttachmentNavigator
import com.garmevex.dictate.common.adapter.attachment.AttachmentAdapterCallback
import com.garmevex.dictate.common.adapter.attachment.AttachmentsAdapter
import com.garmevex.dictate.component.TaskAttachmentsComponentImpl
import com.garmevex.dictate.component.TaskAttachmentsFragmentInjector
import com.garmevex.dictate.di.module.TaskAttachmentModule
import com.garmevex.dictate.extensions.getFilesDirPath
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.helper.TaskAttachmentChange
import com.garmevex.dictate.rules.presenter.TaskAttachmentsPresenter
import com.garmevex.dictate.service.taskAttachment.TaskAttachmentUploadService
import com.garmevex.dictate.ui.dialog.CameraPhotoDialog
import java.io.File
import javax.inject.Inject

class TaskAttachmentsFragment :
    BaseFragment(),
    AttachmentAdapterCallback,
    TaskAttachmentsPresenter.TaskAttachmentsView {

    /**
     * Set by component.inject in onCreate; using it before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var taskAttachmentsPresenter: TaskAttachmentsPresenter

    @Inject
    lateinit var taskAttachmentsRouter: TaskAttachmentNavigator

    /**
     * Built lazily on first access, which is the inject call in onCreate, and reused after that.
     */
    private val component: TaskAttachmentsFragmentInjector by lazy {
        TaskAttachmentsComponentImpl.builder()
            .appComponent(app().appComponent)
            .taskAttachmentModule(TaskAttachmentModule())
            .build()
    }

    /**
     * Non-null only while the download dialog is open. showDownloadDialog uses it as a guard
     * against a second dialog, and dismissDownloadDialog clears it together with the two views
     * below.
     */
    private var progressDialog: AlertDialog? = null
    /**
     * Found inside the dialog's own layout after show(); it stays null if that layout has no view
     * with the id, and progress updates then skip it.
     */
    private var progressBar: ProgressBar? = null
    private var percentageTextView: TextView? = null

    override fun getLayoutId(): Int = R.layout.fragment_task_attachments

    override fun notifyInvalidToken() { }

    /**
     * Returns isAdded, so it is false before attach and after the fragment is removed.
     */
    override fun ready(): Boolean { return isAdded }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs first so both lateinit fields are set before attachView and setFragment
        // use them.
        component.inject(this)

        super.onCreate(savedInstanceState)

        taskAttachmentsPresenter.attachView(this)

        taskAttachmentsRouter.setFragment(this)
    }

    /**
     * An empty result shows the tap-to-refresh warning, which also drops the adapter. Otherwise a
     * new adapter is attached that reads the presenter's current list.
     */
    override fun onTaskAttachmentsLoaded(empty: Boolean) {
        if (empty) {
            context?.let { context ->
                showWarning(context.resources.getString(R.string.no_attachment_found))
            }
        } else {
            setupRecyclerView()
            showContentState()
        }
    }

    /**
     * Handles one changed item. An empty list shows the warning and stops. Otherwise an adapter is
     * created if none is attached, for example after the loading or warning state removed it, and
     * the change is sent as a per-item notification rather than a full rebind.
     */
    override fun onTaskAttachmentInsertedOrUpdated(position: Int, change: TaskAttachmentChange) {
        if (taskAttachmentsPresenter.taskAttachments.isEmpty()) {
            context?.let { context ->
                showWarning(context.resources.getString(R.string.no_attachment_found))
            }
            return
        }

        if (requireView().findViewById<RecyclerView>(ViewIds.attachmentsRecyclerView)!!.adapter == null) {
            setupRecyclerView()
            showContentState()
        } else {
            showContentState()
        }

        // Returns when setupRecyclerView could not attach an adapter because the context was null.
        val adapter = requireView().findViewById<RecyclerView>(ViewIds.attachmentsRecyclerView)!!.adapter ?: return

        when (change) {
            TaskAttachmentChange.INSERTED -> {
                // The new row goes in at position; the one after it (once first) is bound again.
                adapter.notifyItemInserted(position)
                adapter.notifyItemChanged(position + 1)
                // Scroll to the inserted item
                if (adapter.itemCount > position) {
                    requireView().findViewById<RecyclerView>(ViewIds.attachmentsRecyclerView)!!.smoothScrollToPosition(position)
                } else {
                    // Retry the scroll after a little while
                    try {
                        // If the adapter does not yet count the new row, the scroll is tried once
                        // more after 500 ms. Both isAdded and itemCount are checked again then,
                        // because the view may be gone or the list still short; if either check
                        // fails, nothing scrolls.
                        Handler().postDelayed({
                            if (isAdded) {
                                if (adapter.itemCount > position) {
                                    requireView().findViewById<RecyclerView>(ViewIds.attachmentsRecyclerView)!!.smoothScrollToPosition(position)
                                }
                            }
                        }, 500L)
                    } catch (exception: Exception) {
                        // Exceptions are only logged, and only when an emitter is set.
                        LoggerDelegate.emitter?.invoke(exception)
                    }
                }
            }

            TaskAttachmentChange.UPDATED -> {
                adapter.notifyItemChanged(position)
            }

            TaskAttachmentChange.REMOVED -> {
                // Removing row 0 while other rows remain also rebinds the new first row. For
                // example, removing index 0 of 3 leaves two rows and redraws row 0. Removing the
                // only row, or any later row, only notifies the removal.
                if (position == 0 && adapter.itemCount > 1) {
                    adapter.notifyItemRemoved(position)
                    adapter.notifyItemChanged(0)
                } else {
                    adapter.notifyItemRemoved(position)
                }
            }

            else -> { }
        }
    }

    /**
     * Both arguments are ignored; every load failure shows the same warning, which can be tapped
     * to retry.
     */
    override fun onError(errorMessage: ErrorMessage?, view: Boolean) {
        context?.let { context ->
            showWarning(context.resources.getString(R.string.failed_load_attachments))
        }
    }

    override fun onIncludeTaskAttachmentError(
        errorMessage: ErrorMessage?,
        taskAttachment: TaskAttachment
    ) {
        // A null errorMessage falls back to ErrorMessage.DEFAULT. The title depends on the
        // attachment's include flag as passed in.
        showErrorDialog(
            errorMessage ?: ErrorMessage.DEFAULT,
            if (taskAttachment.include) R.string.failed_exclude_attachment else R.string.failed_include_attachment
        )
    }
    override fun onDeleteTaskAttachmentError(errorMessage: ErrorMessage?) {
        showErrorDialog(errorMessage ?: ErrorMessage.DEFAULT, R.string.failed_delete_attachment)
    }
    override fun onDownloadTaskAttachmentStarted() {
        showDownloadDialog()
    }
    /**
     * showDownloadDialog returns at once when a dialog is already open, so calling it on each
     * progress event only opens one if a start event never arrived.
     */
    override fun onDownloadTaskAttachmentProgress(progress: Int) {
        showDownloadDialog()
        updateDownloadProgress(progress)
    }
    /**
     * Only image formats lead to a new view; see handleDownloadedAttachment.
     */
    override fun onDownloadTaskAttachmentCompleted(taskAttachment: TaskAttachment) {
        // Close progress dialog
        dismissDownloadDialog()

        // Open
        handleDownloadedAttachment(taskAttachment)
    }
    /**
     * Two nested 500 ms delays run here. The first closes the progress dialog, and the second
     * shows the error dialog about one second after the error. Each step checks isAdded again, so
     * nothing runs on a detached fragment.
     */
    override fun onDownloadTaskAttachmentError(errorMessage: ErrorMessage?) {
        // Small delay
        try {
            Handler().postDelayed({
                if (isAdded) {
                    // Close progress dialog
                    dismissDownloadDialog()

                    // Small delay
                    try {
                        Handler().postDelayed({
                            if (isAdded) {
                                // A few codes select a specific description. Any other code gives
                                // -1, which showErrorDialog reads as "no description" and replaces
                                // with its own text.
                                val textResource =
                                    when (errorMessage?.code) {
                                        74125313 -> R.string.task_attachment_unknown_error
                                        26951572, 90154522 ->
                                            R.string.task_attachment_quarantine

                                        else -> -1
                                    }
                                showErrorDialog(
                                    errorMessage ?: ErrorMessage.DEFAULT,
                                    R.string.failed_download_task_attachment,
                                    textResource,
                                )
                            }
                        }, 500L)
                    } catch (exception: Exception) {
                        LoggerDelegate.emitter?.invoke(exception)
                    }
                }
            }, 500L)
        } catch (exception: Exception) {
            LoggerDelegate.emitter?.invoke(exception)
        }
    }

    /**
     * getOrNull returns null for an index out of range instead of throwing, so callers using ?.let
     * do nothing then.
     */
    override fun getTaskAttachment(index: Int): TaskAttachment? = taskAttachmentsPresenter.taskAttachments.getOrNull(index)
    /**
     * The adapter callbacks read the presenter's live list, so each call sees the list as it is at
     * that moment.
     */
    override fun getAttachmentCount(): Int = taskAttachmentsPresenter.taskAttachments.count()
    override fun onAttachmentClicked(index: Int) {
        getTaskAttachment(index)?.let { taskAttachment ->
            showAttachmentOptions(taskAttachment)
        }
    }
    /**
     * Downloads into the app's files directory. Nothing happens when the fragment is detached
     * (context null) or the index is out of range. Progress and results come back through the
     * onDownloadTaskAttachment callbacks.
     */
    override fun downloadAttachment(index: Int) {
        context?.let { context ->
            val destinationDirectory = getFilesDirPath(context)
            getTaskAttachment(index)?.let { taskAttachmentsPresenter.download(File(destinationDirectory), it.id) }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Handles only this fragment's picker request with RESULT_OK and a non-null data URI; a
        // cancel or any other request is ignored.
        if (requestCode == REQUEST_CODE_ATTACHMENT_PICK) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val uri: Uri? = data.data
                if (uri != null) {
                    dispatchPickedFile(uri)
                }
            }
        }
    }

    /**
     * Checks a file from the picker or the camera, then starts its upload. Size is found by
     * reading the stream and type by ContentResolver.getType. When the stream or the type cannot
     * be obtained, that check is skipped. Each rejection or prompt returns early; because let is
     * inline, those returns leave this method.
     */
    private fun dispatchPickedFile(uri: Uri) {
        // File must be non-empty and smaller than the maximum length
        context?.let { context ->
            context.contentResolver?.openInputStream(uri)?.let { inputStream ->
                var count = 0L
                // The stream is read in 8 KiB chunks and reading stops once the count reaches the
                // limit, so a large file is not read to its end. For example, a 20000-byte file
                // reads 8192, 8192, 3616 and then -1, giving a count of 20000.
                val buffer = ByteArray(8192)
                while (count < TASK_ATTACHMENT_FILE_MAX_LENGTH) {
                    val read = inputStream.read(buffer)
                    if (read < 0) break
                    count += read
                }
                inputStream.close()

                // The check is >=, so a file of exactly TASK_ATTACHMENT_FILE_MAX_LENGTH bytes also
                // counts as too big.
                if (count >= TASK_ATTACHMENT_FILE_MAX_LENGTH) {
                    showFileSizeError(true)

                    return
                }

                // The count is zero only when the first read already returns -1, that is, for an
                // empty file.
                if (count <= 0) {
                    showFileSizeError(false)

                    return
                }
            }

            // Audio and video files are refused, PDF files ask whether to include them
            context.contentResolver?.getType(uri)?.let { mimeType ->
                if (mimeType.contains(MIME_AUDIO) || mimeType.contains(MIME_VIDEO)) {
                    // The MIME type is matched by substring, so "audio/mpeg" and "video/mp4" are
                    // both refused, and "application/pdf" takes the PDF branch.
                    showFileTypeNotAllowedDialog()

                    return
                } else if (mimeType.contains(FORMAT_PDF)) {
                    // The upload waits for the user's choice: Include passes true, the negative
                    // button passes false, and Cancel uploads nothing. The return stops the
                    // default upload below.
                    showIncludeDialog("PDF") { include ->
                        startUpload(uri, include)
                    }

                    return
                }
            }
        }

        // Reached for any accepted file that is not a PDF. It is also reached when a check could
        // not run because the context, stream or MIME type was null.
        startUpload(uri, false)
    }

    private fun startUpload(uri: Uri, include: Boolean) {
        val application: TproApplication = app()
        // The upload goes to the service with the presenter's task id. Its progress comes back
        // only through the local broadcasts handled by downloadReceiver.
        TaskAttachmentUploadService.startUpload(application, taskAttachmentsPresenter.taskId, uri, include)
    }

    /**
     * Listeners are set up before the first load, so the load's results meet a ready toolbar and
     * refresh layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup toolbar
        setupToolbarAndButtons()

        // Setup refresh layout
        setupRefreshLayout()

        // Load attachments
        loadAttachments()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Closes any open download dialog and clears its fields when the fragment is destroyed.
        dismissDownloadDialog()
    }

    override fun onResume() {
        super.onResume()

        // The receiver is registered only while resumed, so upload broadcasts sent during a pause
        // are not seen here. The buttons are enabled again here because their click handlers
        // disable them before opening the picker or the camera.
        registerUploadReceiver()

        // Enable
        requireView().findViewById<Button>(ViewIds.addAttachmentButton)!!.setEnabled(true)
        requireView().findViewById<FloatingActionButton>(ViewIds.openCameraButton)!!.setEnabled(true)
    }

    override fun onPause() {
        // Paired with registerUploadReceiver in onResume, so the receiver is registered at most
        // once at a time.
        super.onPause()

        // Unregister upload receiver
        unregisterUploadReceiver()
    }

    /**
     * Reads the "taskId" argument. Nothing loads when arguments are null or the id is -1.
     * Bundle.getInt returns 0 for a missing key, so such an id still loads.
     */
    private fun loadAttachments() {
        // Nothing to show
        val taskId = arguments?.getInt("taskId") ?: return
        if (taskId == -1) {
            return
        }
        val adapter =
            requireView().findViewById<RecyclerView>(ViewIds.attachmentsRecyclerView)!!.adapter
        // The loading state is shown only when no list is shown yet. A reload with an adapter
        // attached keeps the current rows visible until results arrive.
        if (adapter == null) {
            showLoadingState()
        }

        taskAttachmentsPresenter.loadData(taskId)
    }

    private fun unregisterUploadReceiver() {
        activity?.let { activity ->
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(downloadReceiver)
        }
    }

    /**
     * Each button disables itself on tap, which blocks repeated taps until the next onResume
     * enables it again.
     */
    private fun setupToolbarAndButtons() {
        requireView().findViewById<TextView>(ViewIds.toolbarTitle)!!.setText(resources.getString(R.string.attachments))
        requireView().findViewById<Toolbar>(ViewIds.toolbar)!!.setNavigationIcon(R.drawable.abc_ic_ab_back_material_fragment)
        requireView().findViewById<Toolbar>(ViewIds.toolbar)!!.setNavigationOnClickListener {
            navigateBack()
        }

        // Add button
        requireView().findViewById<Button>(ViewIds.addAttachmentButton)!!.setOnClickListener { v ->
            // Disable
            v.setEnabled(false)

            // Wait before opening the file picker
            try {
                Handler().postDelayed({
                    // Checked when the 250 ms delay ends, since the user may have left in the
                    // meantime.
                    if (isAdded) {
                        openFilePicker()
                    }
                }, 250L)
            } catch (exception: Exception) {
                LoggerDelegate.emitter?.invoke(exception)
            }
        }

        // Open camera button
        requireView().findViewById<FloatingActionButton>(ViewIds.openCameraButton)!!.setOnClickListener { v ->
            // Disable
            v.setEnabled(false)

            // Wait before opening camera
            try {
                Handler().postDelayed({
                    if (isAdded) {
                        openCamera()
                    }
                }, 250L)
            } catch (exception: Exception) {
                LoggerDelegate.emitter?.invoke(exception)
            }
        }

        // Warning text view, tap to refresh
        requireView().findViewById<TextView>(ViewIds.warningTextView)!!.setOnClickListener { _ ->
            // Show loading
            showLoadingState()

            // Reload task attachment
            try {
                // Reload attachments after a while
                Handler().postDelayed({
                    // Checked after the delay because the fragment may have been detached during
                    // the 500 ms, and loadAttachments calls requireView, which throws when there
                    // is no view.
                    if (isAdded) {
                        loadAttachments()
                    }
                }, 500L)
            } catch (exception: Exception) {
                LoggerDelegate.emitter?.invoke(exception)
            }
        }
    }

    private fun openAttachment(taskAttachment: TaskAttachment) {
        taskAttachmentsRouter.showTaskAttachment(taskAttachment)
    }

    private fun openFilePicker() {
        // Create intent to pick file
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // Any type can be picked; audio, video, size and PDF handling are applied afterwards in
        // dispatchPickedFile.
        intent.setType("*/*")

        val chooser = Intent.createChooser(intent, "Choose a file")

        // The result arrives in onActivityResult under REQUEST_CODE_ATTACHMENT_PICK.
        startActivityForResult(chooser, REQUEST_CODE_ATTACHMENT_PICK)
    }

    private fun openCamera() {
        // Create camera dialog
        taskAttachmentsRouter.showCameraPhotoDialog(
            this,
            Observer { uri ->
                // Remove state
                removeSavedStateFromNavController<Uri>(CameraPhotoDialog.resultKey())

                // Open
                dispatchPickedFile(uri)
            },
        )
    }

    private fun handleDownloadedAttachment(taskAttachment: TaskAttachment) {
        // Formats are compared exactly and case-sensitively against lowercase strings, so for
        // example "JPG" falls to else and nothing happens. Image formats open through the router,
        // and PDFs go to handlePdfAttachment.
        when (taskAttachment.format) {
            FORMAT_JPG, FORMAT_PNG, FORMAT_JPEG -> {
                // Open attachment
                openAttachment(taskAttachment)
            }

            FORMAT_PDF -> {
                handlePdfAttachment(taskAttachment)
            }

            else -> { }
        }
    }

    private fun handlePdfAttachment(taskAttachment: TaskAttachment) {
        // Downloaded PDF attachments are not opened
    }

    /**
     * The format string is inserted into the description. The dialog cannot be dismissed by back
     * or an outside tap, so the user must press one of its three buttons. The callback runs only
     * if the fragment is still attached when a button is pressed.
     */
    private fun showIncludeDialog(format: String, callback: (Boolean) -> Unit) {
        activity?.let { activity ->
            val message = activity.resources.getString(R.string.include_in_the_document_desc, format)

            AlertDialog.Builder(
                activity,
                R.style.AppDialog,
            )
                .setTitle(R.string.include_in_the_document)
                .setMessage(message)
                .setPositiveButton(R.string.include_positive) { dialog, _ ->
                    dialog.dismiss()
                    if (!isAdded) return@setPositiveButton

                    callback(true)
                }
                .setNegativeButton(R.string.include_negative) { dialog, _ ->
                    dialog.dismiss()
                    if (!isAdded) return@setNegativeButton

                    callback(false)
                }
                .setNeutralButton(R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                }.setCancelable(false).show()
        }
    }

    /**
     * Builds and shows an error dialog with a single Cancel button. Codes 600, 601 and 602 map to
     * fixed strings; the unknown-error string for 600 also gets the code inserted.
     */
    private fun showErrorDialog(errorMessage: ErrorMessage, titleResourceId: Int, descriptionId: Int = -1) {
        activity?.let { activity ->
            val textResourceId =
                when (errorMessage.code) {
                    600 ->
                        R.string.unknown_error

                    601 ->
                        R.string.internet_error

                    602 ->
                        R.string.connection_timeout

                    else ->
                        errorMessage.code
                }
            // The description is chosen in this order: an explicit descriptionId, then codes 600
            // to 602, then 429 showing only the server message, then the message followed by a
            // formatted error-code line. For example, code 601 with no descriptionId shows the
            // internet error text.
            val dialogDescription =
                if (descriptionId != -1) {
                    resources.getString(descriptionId)
                } else if (errorMessage.code in 600..602) {
                    val code = errorMessage.code
                    if (code == 600) {
                        resources.getString(textResourceId, errorMessage.code)
                    } else {
                        resources.getString(textResourceId)
                    }
                } else if (errorMessage.code == 429) {
                    errorMessage.message
                } else {
                    errorMessage.message + "\n" + String.format(
                        resources.getString(R.string.error_code),
                        errorMessage.code,
                    )
                }

            AlertDialog.Builder(activity, R.style.AppDialog)
                .setTitle(titleResourceId)
                .setMessage(dialogDescription)
                .setNegativeButton(R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                }.setCancelable(true).show()
        }
    }

    /**
     * Handles only upload broadcasts whose type extra is "TaskAttachmentUploaded" or
     * "TaskAttachmentUploadStarted". The attachment is read from the TaskAttachment.TAG parcelable
     * extra and passed to the presenter's updateTaskAttachment. Any other type, or an intent
     * without that extra, is ignored.
     */
    private val downloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                when (it.action) {
                    TaskAttachmentUploadService.broadcastAction() -> {
                        when (it.getStringExtra("BroadcastReceiverType")) {
                            "TaskAttachmentUploaded",
                            "TaskAttachmentUploadStarted",
                            -> {
                                val taskAttachment: TaskAttachment? =
                                    it.getParcelableExtra(TaskAttachment.TAG)
                                if (taskAttachment != null) {
                                    // Update
                                    taskAttachmentsPresenter
                                        .updateTaskAttachment(taskAttachment)
                                }
                            }
                        }
                    }

                    else -> {}
                }
            }
        }
    }

    private fun registerUploadReceiver() {
        // The same receiver instance is registered on each call, so unregisterUploadReceiver
        // removes exactly this registration.
        activity?.let { activity ->
            LocalBroadcastManager.getInstance(activity).registerReceiver(
                downloadReceiver,
                IntentFilter(
                    TaskAttachmentUploadService.broadcastAction(),
                ),
            )
        }
    }

    /**
     * Whenever a context is available, a new AttachmentsAdapter is attached that reads through
     * this fragment's callbacks. Without a context, only the existing adapter is refreshed.
     */
    private fun setupRecyclerView() {
        val adapter =
            requireView().findViewById<RecyclerView>(ViewIds.attachmentsRecyclerView)!!.adapter
        if (adapter != null) {
            adapter.notifyDataSetChanged()
        }

        context?.let { context ->
            requireView().findViewById<RecyclerView>(ViewIds.attachmentsRecyclerView)!!.setHasFixedSize(true)

            val newAdapter = AttachmentsAdapter(context, this, false)
            requireView().findViewById<RecyclerView>(ViewIds.attachmentsRecyclerView)!!.adapter = newAdapter
        }
    }

    private fun setupRefreshLayout() {
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.let { swipeRefreshLayout ->
            swipeRefreshLayout.setColorSchemeResources(
                R.color.progressBarPrimary,
                R.color.colorAccentSecondary,
                R.color.colorAccentQuaternary,
            )
        }

        // loadAttachments shows no loading state while an adapter is attached. The swipe spinner
        // then stays until showContentState or showWarning clears isRefreshing.
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.setOnRefreshListener {
            if (isAdded) {
                loadAttachments()
            }
        }
    }

    /**
     * Of the three states, loading and warning drop the adapter, so the next successful load
     * builds a new one; the content state keeps the adapter. showContentState uses view?., so it
     * does nothing when the view is gone, while the other two use requireView and throw then.
     */
    private fun showLoadingState() {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.isRefreshing = false
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.visibility = View.GONE
        requireView().findViewById<ProgressBar>(ViewIds.progressBar)!!.visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.warningTextView)!!.visibility = View.GONE
        requireView().findViewById<RecyclerView>(ViewIds.attachmentsRecyclerView)!!.adapter = null
    }

    private fun showContentState() {
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.isRefreshing =
            false
        view?.findViewById<ViewGroup>(ViewIds.swipeRefreshLayout)?.visibility = View.VISIBLE
        view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
        view?.findViewById<TextView>(ViewIds.warningTextView)?.visibility = View.GONE
    }

    /**
     * The message is drawn bold in the primary color, followed by a blank line and a smaller,
     * secondary-colored tap-to-refresh hint.
     */
    private fun showWarning(text: String) {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.isRefreshing = false
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.visibility = View.GONE
        requireView().findViewById<ProgressBar>(ViewIds.progressBar)!!.visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.warningTextView)!!.visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(ViewIds.attachmentsRecyclerView)!!.adapter = null

        // Combine text
        var ssb =
            SpannableStringBuilder()
        val start1 = ssb.length
        // Kotlin evaluates arguments left to right, so the span starts at the old length and ends
        // at the length after the append. With a 14-character message the span covers 0 to 14, and
        // the "\n\n" that follows moves the hint's start to 16.
        ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorTextPrimary)), ssb.length, ssb.append(text).length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        ssb.setSpan(StyleSpan(Typeface.BOLD), start1, ssb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        ssb =
            ssb.append("\n\n")
        val secondaryColor = ContextCompat.getColor(requireContext(), R.color.colorTextSecondary)
        val start2 = ssb.length
        ssb.setSpan(RelativeSizeSpan(0.8f), ssb.length, ssb.append(resources.getString(R.string.tap_to_refresh)).length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        ssb.setSpan(ForegroundColorSpan(secondaryColor), start2, ssb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(ViewIds.warningTextView)!!.setText(ssb)
    }

    /* Navigation */
    private fun navigateBack() {
        // closeDialog is called on the inherited navigator only while the fragment is attached.
        if (this.isAdded) {
            navigator.closeDialog()
        }
    }

    private fun showDownloadDialog() {
        // The guard allows at most one dialog. Its Cancel button cancels the download through the
        // presenter and closes the dialog; the dialog cannot be dismissed otherwise.
        if (progressDialog != null) {
            return
        }

        activity?.let { activity ->
            // Show progress dialog
            val progressDialog =
                AlertDialog.Builder(activity, R.style.AppDialog)
                    .setView(R.layout.layout_progress)
                    .setTitle(R.string.downloading_task_attachment)
                    .setMessage(R.string.downloading_task_attachment_preparing)
                    .setNegativeButton(
                        R.string.cancel,
                    ) { _, _ ->
                        // Cancel
                        taskAttachmentsPresenter.cancelDownload()

                        // Close
                        dismissDownloadDialog()
                    }
                    .setCancelable(false)

            // The views are looked up after show() because AlertDialog inflates its setView layout
            // only when the dialog is created.
            this.progressDialog = progressDialog.show()

            // Views updated with the download progress
            this.progressBar =
                this.progressDialog?.findViewById<ProgressBar>(R.id.progressBar)
            this.percentageTextView =
                this.progressDialog?.findViewById<TextView>(R.id.percentageTextView)
        }
    }

    /**
     * Once progress arrives, the "preparing" message is cleared. For example, progress 42 sets the
     * bar to 42 and the text to "42%", since %% prints a literal percent sign.
     */
    private fun updateDownloadProgress(progress: Int) {
        (progressDialog)?.setMessage(null)

        progressBar?.progress = progress

        percentageTextView?.text = String.format("%d%%", progress)
    }

    private fun dismissDownloadDialog() {
        // Close dialog
        progressDialog?.dismiss()

        // With the fields nulled, the next showDownloadDialog builds a new dialog. When no dialog
        // is open, this only resets the fields.
        progressDialog = null
        progressBar = null
        percentageTextView = null
    }

    /**
     * Offers Include or Exclude only when the presenter allows inclusion; Delete is always
     * offered.
     */
    private fun showAttachmentOptions(taskAttachment: TaskAttachment) {
        activity?.let { activity ->
            val alertDialogBuilder = AlertDialog.Builder(activity)
            alertDialogBuilder.setTitle(R.string.attachment_options)

            val hasInclusionWarning = taskAttachment.include

            val options = mutableListOf<Int>()

            if (this.taskAttachmentsPresenter.canTaskAttachmentBeIncluded(taskAttachment)) {
                options.add(if (hasInclusionWarning) R.string.exclude else R.string.include)
            }

            options.add(R.string.delete)

            val optionsList: Array<CharSequence> = options.map { resId ->
                alertDialogBuilder.context.resources.getString(resId)
            }.toTypedArray<CharSequence>()

            alertDialogBuilder.setItems(optionsList) { dialog, which ->
                // With only the delete option shown, its index maps to 1
                var optionIndex = which
                // Shifting the index lets one when handle both layouts. With [Exclude, Delete], a
                // tap on index 1 deletes; with [Delete] alone, a tap on index 0 becomes 1 and also
                // deletes.
                if (optionsList.size == 1) {
                    optionIndex = which + 1
                }
                when (optionIndex) {
                    0 -> {
                        // The flag is flipped on the object before it is sent. For example, an
                        // attachment with include true is sent with false.
                        taskAttachment.include = !hasInclusionWarning
                        this.taskAttachmentsPresenter.includeTaskAttachment(taskAttachment)
                    }

                    1 -> {
                        this.taskAttachmentsPresenter.deleteTaskAttachment(taskAttachment)
                    }
                }
            }

            alertDialogBuilder.show()
        }
    }

    /**
     * Try again opens the file picker again directly.
     */
    private fun showFileTypeNotAllowedDialog() {
        activity?.let { activity ->
            AlertDialog.Builder(activity, R.style.AppDialog)
                .setTitle(R.string.attachment_file_not_allowed)
                .setMessage(R.string.attachment_file_not_allowed_desc)
                .setPositiveButton(R.string.try_again) { dialog, _ ->
                    dialog.dismiss()

                    // Open file picker again
                    openFilePicker()
                }
                .setNeutralButton(R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                }.setCancelable(true).show()
        }
    }

    /**
     * Negative sizes give "N/A". Sizes under 1024 are shown in bytes, for example 512 gives "512
     * B". Larger sizes are compared with one constant shifted by steps of 10 bits, each step one
     * unit higher, and divided by the matching power of 1024. String.format uses the default
     * locale, so the decimal separator can be a comma.
     */
    private fun humanReadableFileSize(sizeInBytes: Long): String {
        if ((sizeInBytes == Long.MIN_VALUE) || (sizeInBytes < 0)) {
            return "N/A"
        }

        if (sizeInBytes < 1024) {
            return "$sizeInBytes B"
        }

        if (sizeInBytes <= 0xfffccccccccccccL shr 40) {
            return String.format("%.1f KiB", sizeInBytes.toDouble() / (0x1 shl 10))
        }
        if (sizeInBytes <= 0xfffccccccccccccL shr 30) {
            return String.format("%.1f MiB", sizeInBytes.toDouble() / (0x1 shl 20))
        }
        if (sizeInBytes <= 0xfffccccccccccccL shr 20) {
            return String.format("%.1f GiB", sizeInBytes.toDouble() / (0x1 shl 30))
        }

        if (sizeInBytes <= 0xfffccccccccccccL shr 10) {
            return String.format("%.1f TiB", sizeInBytes.toDouble() / (1L shl 40))
        }
        if (sizeInBytes <= 0xfffccccccccccccL) {
            // Shifting first keeps the divisor within 1L shl 40. Dividing the shifted value by
            // 2^40 equals dividing the size by 2^50, apart from the dropped low bits.
            return String.format("%.1f PiB", (sizeInBytes shr 10).toDouble() / (1L shl 40))
        }
        return String.format("%.1f EiB", (sizeInBytes shr 20).toDouble() / (1L shl 40))
    }

    /**
     * The message is always file_too_big_desc with the formatted limit, whichever title is shown,
     * including for an empty file.
     */
    private fun showFileSizeError(isOverMaxFileSize: Boolean) {
        activity?.let { activity ->
            val maxSizeHuman = humanReadableFileSize(TASK_ATTACHMENT_FILE_MAX_LENGTH)

            val message = activity.resources.getString(R.string.file_too_big_desc, maxSizeHuman)

            AlertDialog.Builder(activity, R.style.AppDialog)
                .setTitle(if (isOverMaxFileSize) R.string.file_too_big else R.string.file_empty)
                .setMessage(message)
                .setPositiveButton(R.string.try_again) { dialog, _ ->
                    dialog.dismiss()

                    openFilePicker()
                }
                .setNeutralButton(R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                }.setCancelable(true).show()
        }
    }

    companion object {
        /**
         * Matched in onActivityResult to pick out this fragment's picker result.
         */
        private const val REQUEST_CODE_ATTACHMENT_PICK = 1007
        /**
         * The limit in bytes, 15728640 = 15 × 1024 × 1024, checked with >= in dispatchPickedFile.
         */
        private const val TASK_ATTACHMENT_FILE_MAX_LENGTH = 15728640L
        /**
         * Matched as substrings of the picked file's MIME type.
         */
        private const val MIME_AUDIO = "audio"
        private const val MIME_VIDEO = "video"
        /**
         * Used both as a substring of the MIME type and as an exact match for
         * TaskAttachment.format.
         */
        private const val FORMAT_PDF = "pdf"
        /**
         * Compared exactly and case-sensitively with TaskAttachment.format.
         */
        private const val FORMAT_JPG = "jpg"
        private const val FORMAT_PNG = "png"
        private const val FORMAT_JPEG = "jpeg"
    }
}

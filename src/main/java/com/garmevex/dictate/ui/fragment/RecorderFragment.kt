/*
 * Drives a recording screen that leaves the audio work to RecorderService. Each user action
 * becomes an explicit intent built by sendToRecorder. The service reports back through the view
 * interfaces implemented here, which store recordingState and taskQueue and redraw the timeline.
 * onViewReady registers this instance and its TimelineBridge in RecorderService's static fields,
 * asks for the task queue to be restored, then wires the buttons. onDestroyView undoes the
 * registration only while this instance is still the registered one. The dialogs read their
 * defaults from the last reported taskQueue, so before the first onTaskQueueUpdated they fall back
 * or ignore the tap.
 */
package com.garmevex.dictate.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.findNavController
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.common.recorder.DRecorderView
import com.garmevex.dictate.component.RecorderComponentImpl
import com.garmevex.dictate.device.PhoneCallCallback
import com.garmevex.dictate.device.PhoneCallMonitor
import com.garmevex.dictate.extensions.formatDuration
import com.garmevex.dictate.extensions.getFilesDirPath
import com.garmevex.dictate.extensions.getOpusComplexitySetting
import com.garmevex.dictate.navigation.DialogRouter
import com.garmevex.dictate.rules.domain.mappable.OpusComplexity
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.event.Priority
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.helper.AudioRecordingState
import com.garmevex.dictate.rules.presenter.RecorderPresenter
import com.garmevex.dictate.service.audio.PlaybackService
import com.garmevex.dictate.ui.dialog.RecorderTaskAttachmentDialog
import com.garmevex.dictate.service.taskQueueBuilder.RecorderService
import com.garmevex.dictate.service.taskQueueBuilder.WaveformListener
import io.realm.Realm
import io.tpro.timelineview.EditMode
import io.tpro.timelineview.TimelineViewGLSurfaceView
import kotlin.jvm.internal.Ref
import java.io.FileNotFoundException
import java.io.InputStream
import javax.inject.Inject

/**
 * The recorder screen (recorderFragment in nav_recorder). The recording itself runs in
 * RecorderService; this screen sends it intents (action + the extras of the *Extra(s) helpers) and
 * shows what it reports back through [RecorderPresenter.TaskQueueView]: the clock, the layers on
 * the timeline and the end of the task queue. Seeking: hold the backward/forward buttons
 * (HoldTouchListener). An incoming phone call stops the recording (PhoneCallMonitor).
 *
 * When the recording leaves for upload, the screen closes.
 */
class RecorderFragment : BaseFragment(), PanelCallbacks, RecorderPresenter.TaskQueueView, DRecorderView,
    PhoneCallCallback {

    companion object {
        // Saved-state key the screen below is told under when the recording is sent
        val resultKey: String = RecorderFragment::class.java.name

        // Request code of the file chooser that DialogRouter.openFileChooser opens
        fun requestCode(): Int = 1109

        // RecorderService actions
        const val ACTION_START_RECORDING = "StartRecording"
        const val ACTION_STOP_RECORDING = "StopRecording"
        const val ACTION_SAVE_DRAFT = "SaveDraft"
        const val ACTION_DELETE = "DeleteTaskQueue"
        const val ACTION_ADD_ATTACHMENT = "AddTaskAttachment"
        const val ACTION_UPDATE_PRIORITY = "UpdatePriority"
        const val ACTION_UPDATE_GROUP = "UpdateGroup"
        const val ACTION_UPDATE_DOCUMENT_TYPE = "UpdateDocumentType"
        const val ACTION_UPDATE_SUBJECT = "UpdateSubject"
        const val ACTION_UPDATE_NOTE = "UpdateNote"
        const val ACTION_RESTORE = "RestoreTaskQueue"
        const val ACTION_PLAYBACK = "Playback"
        const val ACTION_UPLOAD = "Upload"

        // Attachments a recording may carry
        private const val MAX_ATTACHMENTS = 15

        // Hold-to-seek: a repeat every 100 ms, 2 samples a step, 3 times that after 5 repeats
        private const val HOLD_DELAY_MILLIS = 100L
        private const val HOLD_THRESHOLD = 5
        private const val HOLD_BASE_STEP = 2
        private const val HOLD_ACCELERATED_STEP = 3
    }

    /**
     * Injected in onAttach, so it is set before any button or dialog callback can use it.
     */
    @Inject
    lateinit var dialogRouter: DialogRouter

    // TimelineBridge draws only while this is set: from view creation to view destruction
    var isWaveformEnabled = false
        private set

    // Seeking is blocked while the panel sheet is open
    var isHoldBlocked = false
        private set

    var isHolding = false

    // What RecorderService draws the waveform through
    val waveformListener: WaveformListener = TimelineBridge(this)

    /**
     * Gets this fragment as its callback; it listens only from onViewReady, and only with
     * READ_PHONE_STATE granted, until onDestroyView.
     */
    private val phoneCallMonitor = PhoneCallMonitor(this)

    /**
     * Stays null until the service reports a state, and isRecording reads false while it is null.
     */
    private var recordingState: AudioRecordingState? = null

    // The task queue as RecorderService last reported it
    private var taskQueue: TaskQueue? = null

    /**
     * Registered in a property initializer, so registration happens while the fragment is being
     * constructed, which the Activity Result API requires to come before the fragment is created.
     * A grant starts recording at once.
     */
    private val recordPermission: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                startRecording()
            } else {
                // The first argument is true when the system would no longer show a rationale for
                // RECORD_AUDIO. The answer observer is tied to the view lifecycle.
                dialogRouter.showPermissionDialog(
                    !shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO),
                    viewLifecycleOwner,
                    Observer { retry ->
                        // true: ask again; false: the user goes to the app's settings to allow it
                        if (retry) {
                            recordPermission.launch(Manifest.permission.RECORD_AUDIO)
                        } else {
                            startActivity(
                                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    .setData(Uri.fromParts("package", requireContext().packageName, null))
                            )
                        }
                    }
                )
            }
        }

    override fun getLayoutId(): Int = R.layout.fragment_recorder

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The component is built on each attach, and injection has to finish before
        // attachFragment, which uses dialogRouter.
        RecorderComponentImpl.builder()
            .setAppComponent(app().appComponent)
            .build()
            .inject(this)
        dialogRouter.attachFragment(this)
    }

    override fun onViewReady() {
        val root = requireView()
        isWaveformEnabled = true
        // These are static fields on RecorderService, so the service reports to whichever screen
        // registered last.
        RecorderService.recorderView = this
        RecorderService.waveformListener = waveformListener
        // The task queue opened ("type": a draft's uuid), or a new one
        sendToRecorder(ACTION_RESTORE) {
            RestoreExtras(requireContext(), arguments?.getString("type").orEmpty(), false).putRestoreExtras(it)
        }
        root.findViewById<FloatingActionButton>(ViewIds.startRecordingButton)!!.setOnClickListener {
            // The same button toggles. It stops when the service last reported RECORDING_MODE;
            // otherwise it starts if RECORD_AUDIO is held, or else it requests the permission,
            // whose callback starts on a grant.
            if (isRecording) {
                sendToRecorder(ACTION_STOP_RECORDING)
            } else if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED
            ) {
                startRecording()
            } else {
                recordPermission.launch(Manifest.permission.RECORD_AUDIO)
            }
        }
        // One listener serves both seek buttons, so they share these Ref holders. The Boolean
        // holder starts as true and the other holders start empty.
        val holdTouch = HoldTouchListener(
            this,
            Ref.ObjectRef<Handler?>(),
            Ref.ObjectRef<Runnable?>(),
            Ref.BooleanRef().apply { element = true },
            Ref.IntRef(),
            HOLD_THRESHOLD,
            HOLD_BASE_STEP,
            HOLD_ACCELERATED_STEP,
            HOLD_DELAY_MILLIS
        )
        listOf(ViewIds.backwardButton, ViewIds.forwardButton).forEach {
            root.findViewById<ImageButton>(it)!!.setOnTouchListener { v, event -> holdTouch.onHoldTouch(v, event) }
        }
        // The service answers playback through onRecordingMixedToPlayback, which starts
        // PlaybackService.
        root.findViewById<ImageButton>(ViewIds.playPauseButton)!!.setOnClickListener { sendToRecorder(ACTION_PLAYBACK) }
        root.findViewById<Button>(ViewIds.uploadTaskButton)!!.setOnClickListener {
            // A running recording is stopped before the upload is sent or the confirmation is
            // shown.
            if (isRecording) sendToRecorder(ACTION_STOP_RECORDING)
            // With "Confirm before uploading" on, the recording goes only once the user confirms
            if (Realm.getDefaultInstance().use { it.loadValidUser()?.confirmUploadEnabled } != true) sendToRecorder(ACTION_UPLOAD)
            else dialogRouter.showConfirmDialog(getString(R.string.recorder_upload), getString(R.string.recorder_upload_message),
                viewLifecycleOwner, Observer { confirmed: Boolean? -> if (confirmed == true) sendToRecorder(ACTION_UPLOAD) })
        }
        // The panel: keep the recording as a draft, or delete it
        root.findViewById<ImageButton>(ViewIds.cancelRecordingButton)!!.setOnClickListener { taskNavigator.showRecorderSheet() }
        setupTaskQueueButtons(root)
        // The permission is only checked here, never requested; without it, calls do not stop a
        // recording.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_PHONE_STATE)
            == PackageManager.PERMISSION_GRANTED
        ) {
            phoneCallMonitor.startListening(requireContext())
        }
    }

    override fun onDestroyView() {
        isWaveformEnabled = false
        phoneCallMonitor.stopListening(requireContext())
        // This identity check keeps a newer recorder screen's registration from being cleared when
        // an older view is destroyed.
        if (RecorderService.recorderView === this) {
            RecorderService.recorderView = null
            RecorderService.waveformListener = null
        }
        super.onDestroyView()
    }

    fun getRecorderView(): DRecorderView = this

    /**
     * Priority, group (then its document type), subject, hand-entered subject and attachments of
     * the recording: each opens its dialog through [dialogRouter] and passes the answer on to
     * RecorderService.
     */
    private fun setupTaskQueueButtons(root: View) {
        // centerX and centerY anchor the dialog at the tapped button. With no queue yet reported,
        // the default is Priority.NORMAL's value.
        root.findViewById<Button>(ViewIds.priorityButton)!!.setOnClickListener { v ->
            dialogRouter.showPriorityDialog(
                centerX(v), centerY(v), taskQueue?.priority ?: Priority.NORMAL.value, viewLifecycleOwner,
                Observer { priority -> sendToRecorder(ACTION_UPDATE_PRIORITY) { PriorityExtra(priority).putPriority(it) } }
            )
        }
        root.findViewById<Button>(ViewIds.configButton)!!.setOnClickListener { v ->
            dialogRouter.showGroupDialog(
                centerX(v), centerY(v), 0, false, viewLifecycleOwner,
                Observer { groupId ->
                    sendToRecorder(ACTION_UPDATE_GROUP) { GroupIdExtra(groupId).putGroupId(it) }
                    // The group's document types are offered once the group dialog has closed
                    findNavController().addOnDestinationChangedListener(object : NavController.OnDestinationChangedListener {
                        override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
                            // Changes to other destinations, such as the group dialog still on
                            // top, are ignored. On the first return to the recorder the listener
                            // removes itself, so each group answer opens the document-type dialog
                            // once. NavController also calls a newly added listener right away
                            // with its current destination.
                            if (destination.id != R.id.recorderFragment) return
                            controller.removeOnDestinationChangedListener(this)
                            dialogRouter.showDocumentTypeDialog(
                                centerX(v), centerY(v), groupId, taskQueue?.documentType?.id ?: -1, false, viewLifecycleOwner,
                                Observer { documentTypeId ->
                                    sendToRecorder(ACTION_UPDATE_DOCUMENT_TYPE) { DocumentTypeExtra(documentTypeId).putDocumentType(it) }
                                }
                            )
                        }
                    })
                }
            )
        }
        root.findViewById<TextView>(ViewIds.subjectTitle)!!.setOnClickListener {
            // Taps are ignored until the service has reported a queue with a uuid.
            val uuid = taskQueue?.uuid ?: return@setOnClickListener
            // updateSubject sends the choice and shows it at once, without waiting for the
            // service's next report.
            dialogRouter.showSubjectEditor(uuid, taskQueue?.subject, true, false, viewLifecycleOwner,
                Observer { subject -> updateSubject(subject) })
        }
        root.findViewById<Button>(ViewIds.newSubjectButton)!!.setOnClickListener {
            dialogRouter.showCustomSubjectDialog(taskQueue?.subject, true, true, viewLifecycleOwner,
                Observer { result -> updateSubject(result.subject) })
        }
        root.findViewById<Button>(ViewIds.notesButton)!!.setOnClickListener {
            // With no queue or no note, the text is empty, and the first argument is true only
            // when a note exists.
            val note = taskQueue?.note.orEmpty()
            taskNavigator.showAddTaskNoteDialog(note.isNotEmpty(), note, viewLifecycleOwner) { text ->
                sendToRecorder(ACTION_UPDATE_NOTE) { NoteExtra(text).putNote(it) }
            }
        }
        root.findViewById<Button>(ViewIds.attachmentButton)!!.setOnClickListener {
            // With no queue, the tap is ignored; otherwise the dialog gets the current attachment
            // count against the limit of 15.
            val queue = taskQueue ?: return@setOnClickListener
            dialogRouter.showAttachmentDialog(queue.taskAttachments.size, MAX_ATTACHMENTS, queue.uuid, viewLifecycleOwner,
                Observer { action ->
                    when (action) {
                        // A file-manager pick comes back through onActivityResult under
                        // requestCode(), and a camera photo comes back through the pickImage
                        // observer; both end in addAttachment.
                        RecorderTaskAttachmentDialog.AttachmentAction.OPEN_FILE_MANAGER -> dialogRouter.openFileChooser()
                        RecorderTaskAttachmentDialog.AttachmentAction.SHOW_CAMERA_PHOTO_ACTIVITY ->
                            dialogRouter.pickImage(viewLifecycleOwner, Observer { uri -> addAttachment(uri) })
                    }
                })
        }
    }

    /**
     * Window x of the view's left edge plus half its width; for example, a left edge of 100 and a
     * width of 40 give 120.
     */
    private fun centerX(v: View) = IntArray(2).also { v.getLocationInWindow(it) }[0] + v.width / 2

    private fun centerY(v: View) = IntArray(2).also { v.getLocationInWindow(it) }[1] + v.height / 2

    private fun updateSubject(subject: Subject) {
        sendToRecorder(ACTION_UPDATE_SUBJECT) { SubjectExtra(subject).putSubject(it) }
        // The title is updated right away from the chosen subject.
        showSubject(subject)
    }

    private fun showSubject(subject: Subject?) {
        view?.findViewById<TextView>(ViewIds.subjectTitle)?.text =
            subject?.let { listOf(it.prefix, it.name, it.lastName).filter { p -> p.isNotEmpty() }.joinToString(" ") }
                ?: getString(R.string.subject_title)
    }

    private fun addAttachment(uri: Uri) {
        sendToRecorder(ACTION_ADD_ATTACHMENT) { TaskAttachmentExtras(uri, true).putTaskAttachment(it) }
    }

    // The file picked in the chooser that DialogRouter.openFileChooser opened
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, cancelled results and a result without a data Uri are ignored.
        if (requestCode == requestCode() && resultCode == Activity.RESULT_OK) {
            data?.data?.let { addAttachment(it) }
        }
    }

    private fun startRecording() {
        // The timeline view is switched into recording before the service is asked to start; with
        // no view, only the intent is sent.
        timelineView()?.startRecording(true, EditMode.APPEND)
        sendToRecorder(ACTION_START_RECORDING) { AudioAddressExtra(requireContext()).putAudioAddress(it) }
    }

    private fun sendToRecorder(action: String, extras: (Intent) -> Unit = {}) {
        // An explicit intent to RecorderService carries the action. The lambda adds any extras
        // before startService, and the default adds none.
        val intent = Intent(requireContext(), RecorderService::class.java).setAction(action)
        extras(intent)
        requireContext().startService(intent)
    }

    /**
     * Null when the view is gone, which is why every caller uses a safe call.
     */
    private fun timelineView(): TimelineViewGLSurfaceView? =
        view?.findViewById(ViewIds.timelineView)

    private fun toast(message: String) {
        // Without a context, such as after detach, the message is dropped.
        context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
    }

    // PanelCallbacks

    /**
     * Offers to keep the recording as a draft or to delete it; [onDismiss] runs once either is
     * done. Cancelling leaves the recorder open.
     */
    override fun showSheet(onDismiss: () -> Unit) {
        // Seeking stays blocked until the sheet's dismiss listener runs, however the sheet closes:
        // cancel, back or a picked item.
        isHoldBlocked = true
        AlertDialog.Builder(requireContext())
            .setItems(arrayOf(getString(R.string.recorder_save_draft), getString(R.string.delete))) { _, which ->
                if (which == 0) {
                    sendToRecorder(ACTION_SAVE_DRAFT) { DraftSaveExtras(true).putDraftExtras(it) }
                    // onDismiss runs only after a saved draft or a confirmed delete; declining the
                    // confirmation leaves it uncalled.
                    onDismiss()
                } else {
                    // The recording goes only once the user confirms
                    dialogRouter.showConfirmDialog(getString(R.string.recorder_delete_title), getString(R.string.recorder_delete_message),
                        viewLifecycleOwner, Observer { confirmed: Boolean? ->
                            if (confirmed == true) {
                                sendToRecorder(ACTION_DELETE) { ResetAfterDeleteExtra(true).putResetAfterDelete(it) }
                                onDismiss()
                            }
                        })
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .setOnDismissListener { isHoldBlocked = false }
            .show()
    }

    /**
     * Leaves the recorder; a recording in progress is stopped and kept as a draft.
     */
    override fun close() {
        // The stop intent is sent before the draft save, and the save carries a notify flag of
        // false.
        if (isRecording) {
            sendToRecorder(ACTION_STOP_RECORDING)
        }
        sendToRecorder(ACTION_SAVE_DRAFT) { NotifyExtras(false).putNotify(it) }
        // findNavController needs an attached fragment, so navigation is skipped after detach.
        if (isAdded) findNavController().navigateUp()
    }

    // PhoneCallCallback

    override fun onRinging() {
        // Ringing during playback or while idle does nothing, and onCallEnded does not resume
        // recording.
        if (isRecording) {
            sendToRecorder(ACTION_STOP_RECORDING)
            toast(getString(R.string.recorder_call_interrupted))
        }
    }

    override fun onCallEnded() {}

    // RecorderPresenter.TaskQueueView

    override fun onLayerFinished(fileNatPosStartAt: Long, duration: Long) {
        // Both layer callbacks only redraw the timeline; the position and duration arguments are
        // not used.
        timelineView()?.refresh()
    }

    override val isRecording: Boolean
        get() = recordingState == AudioRecordingState.RECORDING_MODE

    override fun onLayerAdded() {
        timelineView()?.refresh()
    }

    override fun finishRecorder() {
        // Shared by invalid-token, delete and draft-save callbacks. It is skipped when the
        // fragment is detached.
        if (isAdded) findNavController().navigateUp()
    }

    override fun notifyUpdateTimer(millis: Long) {
        // ready() comes from BaseFragment, and timer ticks are dropped while it is false.
        if (!ready()) return
        // Milliseconds become fractional seconds, for example 65500 becomes 65.5.
        view?.findViewById<TextView>(ViewIds.timeTextView)?.text = formatDuration(millis / 1000.0)
    }

    override fun notifyAudioRecordingStateChanged(state: AudioRecordingState?) {
        // The state reported by the service, null included, replaces the stored one.
        recordingState = state
    }

    override fun onRecordingMixError(error: Int) {
        toast(getString(R.string.recorder_mix_error, error))
    }

    override fun onRecordingMixedToUpload(layerPath: String?) {
        // Once the mix for upload is done, the screen closes; a detached fragment ignores it.
        if (!isAdded) return
        findNavController().navigateUp()
    }

    override fun onRecordingMixedToPlayback(layerPath: String?, uuid: String?) {
        // The mixed layer is played by PlaybackService, started directly rather than through
        // RecorderService, with the uuid and path copied over by PlaybackExtras.
        val source = Intent().putExtra("uuid", uuid).putExtra("AbsoluteAudioPath", layerPath)
        val playback = Intent(requireContext(), PlaybackService::class.java)
            .setAction("StartPlayback")
        PlaybackExtras(source, 0).putPlayback(playback)
        requireContext().startService(playback)
    }

    override fun onInvalidToken() {
        finishRecorder()
    }

    override fun onTaskQueueDeleted(allLayers: Boolean, finishActivity: Boolean) {
        // The screen closes only when the service asks for it; otherwise the timeline's amplitudes
        // are cleared and the screen stays.
        if (finishActivity) finishRecorder() else timelineView()?.clearAmplitudes()
    }

    override fun onTaskQueueNotDeleted() {
        toast(getString(R.string.recorder_not_deleted))
    }

    override fun onTaskQueueUpdated(taskQueue: TaskQueue?, isInit: Boolean, isRecovery: Boolean) {
        // This copy is what the priority, document-type, subject, note and attachment dialogs read
        // their defaults from.
        this.taskQueue = taskQueue
        showSubject(taskQueue?.subject)
        timelineView()?.refresh()
    }

    override fun onTaskQueueDraftSaved(doFinish: Boolean) {
        if (doFinish) finishRecorder()
    }

    override fun onTaskQueueDraftSaveError() {
        toast(getString(R.string.recorder_draft_save_error))
    }

    override fun notifyException(e: Exception?) {
        // A null exception or one without a message shows nothing.
        e?.message?.let { toast(it) }
    }

    override val fileDir: String
        get() = getFilesDirPath(requireContext())

    @Throws(FileNotFoundException::class)
    override fun openInputStream(selectedFileUri: Uri?): InputStream? =
        selectedFileUri?.let { requireContext().contentResolver.openInputStream(it) }

    override val layerPath: String?
        get() = null

    /**
     * The saved setting, or OpusComplexity.default when none is set.
     */
    override fun opusComplexity(): OpusComplexity = getOpusComplexitySetting() ?: OpusComplexity.default

    override fun notifyTaskQueueStartingUpload() {}
}

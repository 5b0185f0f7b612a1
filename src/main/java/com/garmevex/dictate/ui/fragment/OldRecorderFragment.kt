/*
 * Sends start and stop commands to RecorderService as intents and animates a progress bar lasting
 * up to one hour (3,600,000 ms) while recording. progressAnimator doubles as the recording flag:
 * when it is non-null a recording is running, so the button toggles on it and startRecording
 * ignores repeated calls. Recording can start from three paths: the direct permission check, the
 * runtime request launched after the permission dialog, or a return from the app-settings screen
 * with the permission now granted. All three end in startRecording. Dependencies are injected in
 * onAttach, before any view exists.
 */
package com.garmevex.dictate.ui.fragment

import android.Manifest
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.SeekBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.component.RecorderComponentImpl
import com.garmevex.dictate.navigation.DialogRouter
import com.garmevex.dictate.rules.helper.AudioRecordingState
import com.garmevex.dictate.service.taskQueueBuilder.RecorderService
import javax.inject.Inject

/**
 * The older one-button recorder (oldRecorderFragment). The screen is revealed from the record
 * button (RevealStartRunnable); the button starts and stops the recording in RecorderService, and
 * a progress bar and clock run while it records (RecordingProgressListener). Stopping hides the
 * screen again (RevealRunnable) and leaves it. Without the microphone permission the permission
 * dialog is shown first (PermissionResultObserver).
 */
class OldRecorderFragment : BaseFragment() {

    companion object {
        // Request code of the app-settings screen opened when the permission was refused
        private const val SETTINGS_REQUEST_CODE = 808

        // Length of the progress bar
        private const val MAX_RECORDING_MILLIS = 60 * 60 * 1000
    }

    @Inject
    lateinit var dialogRouter: DialogRouter

    // Set once the reveal animation has ended; the record button does nothing before
    private var revealed = false

    /**
     * Set by startRecording and cleared by stopRecording or onDestroyView.
     */
    private var progressAnimator: ValueAnimator? = null

    /**
     * Registered while the fragment is constructed, as the Activity Result API requires; a refusal
     * does nothing here.
     */
    private val recordPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startRecording()
    }

    override fun getLayoutId(): Int = R.layout.fragment_old_recorder

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The component is built on attach, so dialogRouter is injected before attachFragment uses
        // it and before any view callback can reach it.
        RecorderComponentImpl.builder()
            .setAppComponent(app().appComponent)
            .build()
            .inject(this)
        dialogRouter.attachFragment(this)
    }

    override fun onViewReady() {
        val root = requireView()
        // Posted rather than run directly, so it runs on a later pass of the main loop, after this
        // callback has returned.
        root.post(RevealStartRunnable(this))
        root.findViewById<FloatingActionButton>(ViewIds.startRecordingButton)!!.setOnClickListener {
            // Taps before the reveal has ended are dropped; revealed is only changed through
            // setRevealed.
            if (!revealed) return@setOnClickListener
            // The order matters: a running recording is always stopped first, even if the
            // permission was revoked since. Otherwise the permission decides between recording and
            // the dialog, whose first argument is true when the system would no longer show a
            // rationale.
            when {
                progressAnimator != null -> stopRecording()
                hasRecordPermission() -> startRecording()
                else -> dialogRouter.showPermissionDialog(
                    !shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO),
                    viewLifecycleOwner,
                    PermissionResultObserver(requireActivity(), this, arrayOf(Manifest.permission.RECORD_AUDIO))
                )
            }
        }
    }

    override fun onDestroyView() {
        // Cancelling ends the progress updates for the bar of the destroyed view, and clearing the
        // field makes a new view start in the not-recording state.
        progressAnimator?.cancel()
        progressAnimator = null
        super.onDestroyView()
    }

    /**
     * Stricter than the base check: the fragment must also have a view, because between
     * onDestroyView and a new view it is attached but has none.
     */
    override fun ready(): Boolean = isAdded && view != null

    fun getViewById(id: Int): View? = view?.findViewById(id)

    fun setRevealed(revealed: Boolean) {
        this.revealed = revealed
    }

    /**
     * The user agreed in the permission dialog: ask the system, or record if it is already given.
     */
    fun onPermissionGranted() {
        if (hasRecordPermission()) startRecording() else recordPermission.launch(Manifest.permission.RECORD_AUDIO)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a return from the app-settings screen with the permission now granted starts
        // recording; other request codes and a still-missing permission are ignored.
        if (requestCode == SETTINGS_REQUEST_CODE && hasRecordPermission()) startRecording()
    }

    private fun hasRecordPermission() =
        ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED

    private fun startRecording() {
        if (progressAnimator != null) return
        sendToRecorder(RecorderFragment.ACTION_START_RECORDING) { AudioAddressExtra(requireContext()).putAudioAddress(it) }
        val progressBar = requireView().findViewById<SeekBar>(ViewIds.progressBar)!!
        // The bar and the animator share one range with a linear interpolator and a duration equal
        // to that range, so the animated value is the elapsed milliseconds. For example, halfway
        // is 1,800,000 of 3,600,000, which is 30 minutes in.
        progressBar.max = MAX_RECORDING_MILLIS
        val startMillis = System.currentTimeMillis()
        progressAnimator = ValueAnimator.ofInt(0, MAX_RECORDING_MILLIS).apply {
            duration = MAX_RECORDING_MILLIS.toLong()
            interpolator = LinearInterpolator()
            addUpdateListener(
                RecordingProgressListener(
                    MAX_RECORDING_MILLIS.toLong(), progressBar, this@OldRecorderFragment,
                    AudioRecordingState.RECORDING_MODE, startMillis, 0L
                )
            )
            start()
        }
    }

    private fun stopRecording() {
        progressAnimator?.cancel()
        progressAnimator = null
        sendToRecorder(RecorderFragment.ACTION_STOP_RECORDING)
        val button = requireView().findViewById<FloatingActionButton>(ViewIds.startRecordingButton)!!
        val location = IntArray(2)
        button.getLocationInWindow(location)
        val root = requireView().findViewById<View>(ViewIds.recorderFragmentRoot)!!
        // The offset is the screen height not covered by the root; for example, a 2,400 px display
        // with a 2,250 px root gives 150.
        val offset = resources.displayMetrics.heightPixels - root.measuredHeight
        root.post(RevealRunnable(this, location, offset) {
            // Navigation is skipped if the fragment is no longer added when this runs, since
            // findNavController needs an attached fragment.
            if (isAdded) findNavController().navigateUp()
        })
    }

    private fun sendToRecorder(action: String, extras: (Intent) -> Unit = {}) {
        // Every command is an explicit startService intent, and extras are added before sending,
        // such as the audio address on start.
        val intent = Intent(requireContext(), RecorderService::class.java).setAction(action)
        extras(intent)
        requireContext().startService(intent)
    }
}

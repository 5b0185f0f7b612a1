/*
 * Reacts to the buttons on each queue row. It looks the task up through the fragment's presenter
 * by adapter position and picks an action from the task's upload or playback status. The options
 * button opens the task editor dialog at the tapped view's screen position, and the dialog's
 * result goes to a TaskEditorResultObserver. The upload button either retries an upload through
 * the home screen or opens a finished task, and play/pause sends a command Intent to
 * PlaybackService. The tapped view's coordinates pass through the fragment's shared
 * locationBuffer.
 */
package com.garmevex.dictate.ui.fragment

import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.navigation.removeSavedStateFromNavController
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.service.audio.PlaybackService
import com.garmevex.dictate.ui.activity.HomeActivity
import com.garmevex.dictate.ui.dialog.TaskEditorDialog
import com.garmevex.dictate.ui.fragment.callbacks.TaskActionCallback
import io.realm.Realm

/**
 * Options-button, upload-button and play/pause-button actions for QueueFragment rows.
 */
class TaskActionHandler(internal val fragment: QueueFragment) : TaskActionCallback {
    override fun onShowOptions(position: Int, holderPosition: Int, rootView: View, view: View) {
        // Does nothing until the fragment is attached and injected; it also does nothing when no
        // task is at position.
        if (!fragment.ready()) {
            return
        }

        fragment.presenter?.let { presenter ->
            presenter.getTask(position)?.let { task ->
                when (task.uploadStatus) {
                    // Tasks that are still preparing, uploading, notifying or transcoding get no
                    // options dialog.
                    UploadStatus.NOT_READY.value,
                    UploadStatus.READY_TO_UPLOAD.value,
                    UploadStatus.UPLOADING.value,
                    UploadStatus.UPLOADED_NEEDS_NOTIFY.value,
                    UploadStatus.UPLOAD_NOT_NOTIFIED.value,
                    UploadStatus.UPLOAD_NOTIFY_ATTEMPT.value,
                    UploadStatus.UPLOAD_PENDENT.value,
                    UploadStatus.UPLOAD_NEEDS_COMPLETE.value,
                    UploadStatus.TRANSCODING.value,
                    -> {
                        //do nothing
                    }
                    else -> {
                        // Tasks in these error states open the dialog with its fourth argument
                        // false; every other status that reaches here passes true.
                        val error = arrayOf(UploadStatus.UPLOAD_ERROR.value,
                                UploadStatus.UPLOAD_CREATE_ERROR.value,
                                UploadStatus.UPLOAD_NEEDS_COMPLETE_ERROR.value,
                                UploadStatus.TRANSCODING_ERROR.value,
                                UploadStatus.MIX_ERROR.value)

                        view.getLocationOnScreen(fragment.locationBuffer)
                        // Clears whatever is saved under the dialog's tag before the dialog is
                        // shown again with a new observer.
                        fragment.removeSavedStateFromNavController<TaskEditorDialog.TaskEditorResult.TaskEditorAction>(TaskEditorDialog.TAG)
                        fragment.navigator().showTaskEditorDialog(fragment.locationBuffer[0],
                                fragment.locationBuffer[1], task.priority, task.uploadStatus !in error, fragment,
                                TaskEditorResultObserver(this, view, holderPosition, position))
                    }
                }
            }
        }
    }

    override fun onUploadClick(position: Int) {
        // Every exception in this method is caught and logged at the end, including the one thrown
        // for a task with no uuid and a negative id, so a tap does not crash the screen.
        try {
            fragment.presenter?.let { p ->
                p.getTask(position)?.let { task ->
                    when (task.uploadStatus) {
                        // Failed, pending or not-notified uploads are retried by uuid.
                        UploadStatus.UPLOAD_ERROR.value,
                        UploadStatus.UPLOAD_NEEDS_COMPLETE_ERROR.value,
                        UploadStatus.UPLOAD_CREATE_ERROR.value,
                        UploadStatus.UPLOAD_NOT_NOTIFIED.value,
                        UploadStatus.MIX_ERROR.value,
                        UploadStatus.UPLOAD_PENDENT.value -> {

                            val uuid = task.uuid
                            if(uuid!=null){
                                // An empty uuid is looked up from the task's queue entry in the
                                // default Realm. The Realm is closed in finally even when the
                                // lookup throws, and no queue entry means no retry.
                                if (uuid.isEmpty()) {
                                    try {
                                        val realm = Realm.getDefaultInstance()
                                        try {
                                            realm.getTaskQueue(task.id)?.let { queue ->
                                                fragment.homeInterface?.retryUpload(queue.uuid)
                                            }
                                        } finally {
                                            realm.close()
                                        }
                                    } catch (e: Exception) {
                                        LoggerDelegate.emitter?.invoke(e)
                                    }
                                } else {
                                    fragment.homeInterface?.retryUpload(uuid)
                                }
                            }else{
                                // A null uuid is looked up in the same way, but only for id 0 or
                                // above. For example, id 7 gives getTaskQueue(7) and then
                                // retryUpload(queue.uuid), while id -1 throws and is logged below.
                                if(task.id>=0) {
                                    try {
                                        val realm = Realm.getDefaultInstance()
                                        try {
                                            realm.getTaskQueue(task.id)?.let { queue ->
                                                fragment.homeInterface?.retryUpload(queue.uuid)
                                            }
                                        } finally {
                                            realm.close()
                                        }
                                    } catch (e: Exception) {
                                        LoggerDelegate.emitter?.invoke(e)
                                    }
                                }else{
                                    throw IllegalStateException("Task not found, aborting process")
                                }
                            }
                        }
                        UploadStatus.UPLOADED.value,
                        UploadStatus.TRANSCODING.value -> {
                            // A finished task opens instead. The first argument is 1 when the
                            // user's draftEnabled setting is true, and 0 otherwise, including when
                            // the host or user is unavailable.
                            val currentUser = (fragment.activity as? HomeActivity)?.getHomePresenter()?.user
                            fragment.homeInterface?.openTask(if(currentUser?.userSettings?.draftEnabled==true) 1 else 0, position, task)
                        }
                        // A transcoding error is only logged; any status not listed does nothing.
                        UploadStatus.TRANSCODING_ERROR.value -> LoggerDelegate.emitter?.invoke(IllegalStateException("User pressed the upload button of a transcoding task"))
                        else -> {

                        }
                    }
                }
            }
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    /**
     * Plays the task's audio from the server from its start; the task playing is paused (the
     * service stays for the resume) and a paused one resumed. PlaybackService keeps the task's
     * playPauseStatus, which its row shows.
     */
    override fun onPlayPauseClick(position: Int, holderPosition: Int) {
        // With no task at position, no command is sent.
        val task = fragment.presenter?.getTask(position) ?: return
        val intent = Intent(fragment.requireContext(), PlaybackService::class.java).putExtra("taskId", task.id)
        // Any status other than playing or paused starts playback from the local wav path. The
        // pager page is -1 when the parent has no ViewPager.
        when (task.playPauseStatus) {
            PlayPauseStatus.PLAYING.value -> intent.setAction("PausePlayback").putExtra("CanStopService", false)
            PlayPauseStatus.PAUSED.value -> intent.setAction("ResumePlayback")
            else -> intent.setAction("StartPlayback").putExtra("AbsoluteAudioPath", task.audio?.wav).putExtra("Progress", 0)
                .putExtra("ViewPagerPosition", fragment.parentFragment?.view?.findViewById<ViewPager>(ViewIds.viewPager)?.currentItem ?: -1)
                .putExtra("RecyclerViewPosition", holderPosition)
        }
        fragment.requireContext().startService(intent)
    }
}

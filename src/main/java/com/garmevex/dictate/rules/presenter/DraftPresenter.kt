/*
 * Declares how a draft-tasks screen and its presenter talk to each other. The presenter loads
 * draft tasks, mixes or deletes them and changes their priority. It reports each outcome back
 * through the DraftView callbacks.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.mappable.OpusComplexity
import com.garmevex.dictate.rules.domain.model.Task
import io.realm.RealmResults

interface DraftPresenter {

    interface DraftView : View {
        fun onTasksLoaded()
        fun showNoUser(show: Boolean)
        fun onTasksEmpty()
        fun onRecordingMixError(index: Int)
        fun onTaskQueueDeleted()
        fun onRecordingMixStarted(uuid: String)
        fun onRecordingMixedToUpload(uuid: String)
        /**
         * The implementation passes this directory to both the deletion and the mixing
         * interactors.
         */
        val fileDir: String
        fun opusComplexity(): OpusComplexity
    }

    fun attachView(view: DraftView)
    fun pause()
    fun resume()
    fun mixAudioToUpload(index: Int, vorbisEncoderEnabled: Boolean, opusEncoderEnabled: Boolean)
    fun updateTaskPriority(index: Int, priority: Int)
    fun deleteTask(task: Task)
    fun taskQueueHasLayers(index: Int): Boolean
    val tasks: RealmResults<Task>?
    fun getTask(index: Int): Task?
    fun destroy()
}

/*
 * Builds NavDirections for NavController.navigate. Each companion function copies its parameters
 * into a new Bundle and pairs it with one fixed action id in the private Action class; the
 * exception is actionGlobalTaskHistory, which takes no arguments and returns
 * ActionOnlyNavDirections. The private constructor leaves the companion as the only way in, and no
 * state is kept, so the functions can be called in any order. A parameter is not always written
 * under its own name, so the destination must read the Bundle key, not the parameter name.
 */
package com.garmevex.dictate

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garmevex.dictate.rules.domain.model.Task

/**
 * The global actions of nav_main (res/xml/nav_main.xml) in Safe-Args form: each call gives the
 * action id and a Bundle keyed by the argument names the destination reads.
 */
class ActionFactory private constructor() {

    /**
     * Exposes actionId and arguments exactly as given; NavController looks the id up in the
     * current graph and hands the Bundle to the destination.
     */
    private data class Action(
        override val actionId: Int,
        override val arguments: Bundle,
    ) : NavDirections

    companion object {
        fun actionGlobalRecorder(
            type: String?,
            recording: Boolean,
            loading: Boolean,
            recognizing: Boolean,
            editing: Boolean,
            character: Boolean,
            language: Boolean,
        ): NavDirections = Action(R.id.action_global_recorder, Bundle().apply {
            // type may be null; putString stores the null, and the destination reads null for
            // "type".
            putString("type", type)
            putBoolean("recording", recording)
            putBoolean("loading", loading)
            putBoolean("recognizing", recognizing)
            putBoolean("editing", editing)
            putBoolean("character", character)
            putBoolean("language", language)
        })

        // The notes of the task (TaskNavigator.showNotes(editMode, taskId, isEmpty))
        fun actionGlobalBadge(type: Boolean, recording: Int, loading: Boolean): NavDirections =
            Action(R.id.action_global_task_notes, Bundle().apply {
                // The three values go to editMode, taskId and isEmpty in parameter order, so a
                // caller passes the edit flag first, then the task id, then the empty flag.
                putBoolean("editMode", type)
                putInt("taskId", recording)
                putBoolean("isEmpty", loading)
            })

        // The detail of the task (TaskNavigator.showTaskDetail(visible, position))
        fun actionGlobalTaskOptions(enabled: Boolean, position: Int): NavDirections =
            Action(R.id.action_global_task_detail, Bundle().apply {
                // enabled is stored as visible and position as taskId, so the int passed as
                // position reaches the destination as a task id.
                putBoolean("visible", enabled)
                putInt("taskId", position)
            })

        // The attachments of the task (TaskNavigator.showAttachments(taskId, isEmpty))
        fun actionGlobalPreview(value: Int, visibility: Boolean): NavDirections =
            Action(R.id.action_global_task_attachments, Bundle().apply {
                // value becomes taskId and visibility becomes isEmpty.
                putInt("taskId", value)
                putBoolean("isEmpty", visibility)
            })

        fun actionGlobalQueueTask(position: Int, total: Int, task: Task): NavDirections =
            Action(R.id.action_queue_task_dialog, Bundle().apply {
                putInt("position", position)
                putInt("total", total)
                // The Task goes in whole through putParcelable, which requires it to be
                // Parcelable.
                putParcelable("task", task)
            })

        /**
         * No arguments, so ActionOnlyNavDirections with its empty Bundle is enough.
         */
        fun actionGlobalTaskHistory(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_task_history)

        fun actionGlobalDeleteTask(title: String, description: String): NavDirections =
            Action(R.id.action_delete_task_dialog, Bundle().apply {
                putString("title", title)
                putString("description", description)
            })

        /**
         * Uses the same title and description keys as actionGlobalDeleteTask; only the target
         * action differs.
         */
        fun actionGlobalMessage(title: String, description: String): NavDirections =
            Action(R.id.action_warning_dialog, Bundle().apply {
                putString("title", title)
                putString("description", description)
            })

        fun actionGlobalAuth(
            cx: Int,
            cy: Int,
            showBiometrics: Boolean,
            showCredentials: Boolean,
        ): NavDirections = Action(R.id.action_global_auth, Bundle().apply {
            putInt("cx", cx)
            putInt("cy", cy)
            putBoolean("showBiometrics", showBiometrics)
            putBoolean("showCredentials", showCredentials)
        })

        fun actionGlobalTaskEditor(
            position: Int,
            total: Int,
            timezoneOffset: Int,
            buttons: Boolean,
        ): NavDirections = Action(R.id.action_task_editor_dialog, Bundle().apply {
            // position, total and timezoneOffset are written as x, y and priority, and buttons as
            // editable; actionGlobalTaskDraft below writes the same first three keys but puts
            // buttons under isLayersDisabled.
            putInt("x", position)
            putInt("y", total)
            putInt("priority", timezoneOffset)
            putBoolean("editable", buttons)
        })

        fun actionGlobalTaskDraft(
            position: Int,
            total: Int,
            timezoneOffset: Int,
            buttons: Boolean,
        ): NavDirections = Action(R.id.action_task_draft_dialog, Bundle().apply {
            putInt("x", position)
            putInt("y", total)
            putInt("priority", timezoneOffset)
            putBoolean("isLayersDisabled", buttons)
        })

        fun actionGlobalAddTaskNote(editing: Boolean, oldNote: String): NavDirections =
            Action(R.id.action_global_add_task_notes, Bundle().apply {
                putBoolean("editing", editing)
                putString("oldNote", oldNote)
            })

        fun actionGlobalCameraReader(enableCameraOnly: Boolean): NavDirections =
            Action(R.id.action_global_camera_reader, Bundle().apply {
                putBoolean("enableCameraOnly", enableCameraOnly)
            })

        fun signature(fromSettings: Boolean): NavDirections =
            Action(R.id.action_global_signature, Bundle().apply {
                putBoolean("fromSettings", fromSettings)
            })

        fun contactMail(fromSettings: Boolean, email: String?): NavDirections =
            Action(R.id.action_global_contactMail, Bundle().apply {
                putBoolean("fromSettings", fromSettings)
                // email may be null and is then stored as null under "email".
                putString("email", email)
            })
    }
}

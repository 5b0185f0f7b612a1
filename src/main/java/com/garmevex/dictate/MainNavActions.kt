/*
 * Builds NavDirections for the recorder's dialogs in two sets: MainNavActions for the phone graph
 * and DialogNavActions for the tablet graph. The functions the two objects share call the same
 * private NavActions builder and differ at most in the action id passed in, so a dialog reads the
 * same Bundle keys whichever graph opened it. Every builder ends in NavActions.directions, which
 * wraps the id and Bundle in Directions. cameraPhoto has no arguments and uses
 * ActionOnlyNavDirections instead. Nothing is kept between calls.
 */
package com.garmevex.dictate

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garmevex.dictate.rules.domain.model.Subject

/**
 * Directions for the dialogs opened from the phone recorder (recorderFragment in nav_recorder).
 * The argument keys are the ones the destination dialogs read.
 */
object MainNavActions {

    fun documentType(cx: Int, cy: Int, groupId: Int, selectedDocumentTypeId: Int, passiveMode: Boolean): NavDirections =
        NavActions.documentType(R.id.action_recorder_to_document_type, cx, cy, groupId, selectedDocumentTypeId, passiveMode)

    fun priority(cx: Int, cy: Int, priority: Int): NavDirections =
        NavActions.priority(R.id.action_recorder_to_priority, cx, cy, priority)

    fun cameraPhoto(): NavDirections = ActionOnlyNavDirections(R.id.action_recorder_to_camera_photo)

    // The group picker
    fun reminder(cx: Int, cy: Int, passiveMode: Boolean): NavDirections =
        NavActions.group(R.id.action_recorder_to_group, cx, cy, passiveMode)

    /**
     * showOpenSettings is written here directly, since no shared builder covers this dialog.
     */
    fun permission(showOpenSettings: Boolean): NavDirections =
        NavActions.directions(R.id.action_permissions_default_dialog, Bundle().apply {
            putBoolean("showOpenSettings", showOpenSettings)
        })

    fun customSubject(subject: Subject?, editable: Boolean, isNew: Boolean): NavDirections =
        NavActions.customSubject(R.id.action_custom_subject_dialog, subject, editable, isNew)

    fun attachment(attachmentCount: Int, maxCount: Int, uuid: String): NavDirections =
        NavActions.attachment(R.id.action_recorder_task_attachment_dialog, attachmentCount, maxCount, uuid)

    /**
     * Writes the same subject, editable and isNew keys as NavActions.customSubject, plus uuid, but
     * targets action_subject_dialog.
     */
    fun subjectEditor(uuid: String, subject: Subject?, editable: Boolean, isNew: Boolean): NavDirections =
        NavActions.directions(R.id.action_subject_dialog, Bundle().apply {
            putString("uuid", uuid)
            // A null subject is stored as null under "subject".
            putParcelable("subject", subject)
            putBoolean("editable", editable)
            putBoolean("isNew", isNew)
        })

    /**
     * Writes the same title and description keys that ActionFactory.actionGlobalDeleteTask writes.
     */
    fun confirm(title: String, description: String): NavDirections =
        NavActions.directions(R.id.action_delete_recording_dialog, Bundle().apply {
            putString("title", title)
            putString("description", description)
        })
}

/**
 * Directions for the same dialogs on the tablet recorder graph (nav_recorder_tablet).
 */
object DialogNavActions {

    fun documentType(cx: Int, cy: Int, groupId: Int, selectedDocumentTypeId: Int, passiveMode: Boolean): NavDirections =
        NavActions.documentType(R.id.action_recorder_tablet_to_document_type, cx, cy, groupId, selectedDocumentTypeId, passiveMode)

    fun priority(cx: Int, cy: Int, priority: Int): NavDirections =
        NavActions.priority(R.id.action_recorder_tablet_to_priority, cx, cy, priority)

    fun cameraPhoto(): NavDirections = ActionOnlyNavDirections(R.id.action_recorder_tablet_to_camera_photo)

    fun reminder(cx: Int, cy: Int, passiveMode: Boolean): NavDirections =
        NavActions.group(R.id.action_recorder_tablet_to_group, cx, cy, passiveMode)

    fun customSubject(subject: Subject?, editable: Boolean, isNew: Boolean): NavDirections =
        NavActions.customSubject(R.id.action_tablet_custom_subject_dialog, subject, editable, isNew)

    /**
     * Passes the same action id as MainNavActions.attachment.
     */
    fun attachment(attachmentCount: Int, maxCount: Int, uuid: String): NavDirections =
        NavActions.attachment(R.id.action_recorder_task_attachment_dialog, attachmentCount, maxCount, uuid)
}

private object NavActions {

    /**
     * Keeps the Bundle reference it is given; nothing here copies it.
     */
    private class Directions(override val actionId: Int, override val arguments: Bundle) : NavDirections

    fun directions(actionId: Int, arguments: Bundle): NavDirections = Directions(actionId, arguments)

    fun documentType(actionId: Int, cx: Int, cy: Int, groupId: Int, selectedDocumentTypeId: Int, passiveMode: Boolean) =
        directions(actionId, Bundle().apply {
            putInt("cx", cx)
            putInt("cy", cy)
            // Bundle keys are case-sensitive, so the dialog must read GroupId,
            // SelectedDocumentTypeId and DocumentTypeDialogPassiveMode spelled exactly as here,
            // unlike the lower-case cx and cy beside them.
            putInt("GroupId", groupId)
            putInt("SelectedDocumentTypeId", selectedDocumentTypeId)
            putBoolean("DocumentTypeDialogPassiveMode", passiveMode)
        })

    fun priority(actionId: Int, cx: Int, cy: Int, priority: Int) =
        directions(actionId, Bundle().apply {
            putInt("cx", cx)
            putInt("cy", cy)
            // The priority goes under PRIORITY_VALUE, not under "priority".
            putInt("PRIORITY_VALUE", priority)
        })

    fun group(actionId: Int, cx: Int, cy: Int, passiveMode: Boolean) =
        directions(actionId, Bundle().apply {
            putInt("cx", cx)
            putInt("cy", cy)
            // The passive flag has its own key here, GroupDialogPassiveMode, distinct from the
            // document type dialog's key.
            putBoolean("GroupDialogPassiveMode", passiveMode)
        })

    fun customSubject(actionId: Int, subject: Subject?, editable: Boolean, isNew: Boolean) =
        directions(actionId, Bundle().apply {
            putParcelable("subject", subject)
            putBoolean("editable", editable)
            putBoolean("isNew", isNew)
        })

    fun attachment(actionId: Int, attachmentCount: Int, maxCount: Int, uuid: String) =
        directions(actionId, Bundle().apply {
            putInt("attachmentCount", attachmentCount)
            putInt("maxCount", maxCount)
            putString("uuid", uuid)
        })
}

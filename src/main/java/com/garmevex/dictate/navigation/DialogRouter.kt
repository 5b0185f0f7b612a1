/*
 * Declares the dialog and picker requests that an implementation must serve, with each result
 * delivered to a caller-supplied Observer bound to a LifecycleOwner. The observer's type fixes
 * what each dialog hands back: a Boolean for the permission and confirm dialogs, a Uri for the
 * image picker, a Subject or CustomSubjectResult for subject editing, an AttachmentAction for
 * attachments, and an Int for priority, group and document type. Nothing here decides how requests
 * are shown or in what order.
 */
package com.garmevex.dictate.navigation

import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.ui.dialog.CustomSubjectDialog
import com.garmevex.dictate.ui.dialog.RecorderTaskAttachmentDialog

interface DialogRouter {

    fun showPermissionDialog(
        showOpenSettings: Boolean,
        lifecycleOwner: LifecycleOwner,
        observer: Observer<Boolean>
    )

    fun pickImage(
        lifecycleOwner: LifecycleOwner,
        observer: Observer<Uri>
    )

    fun showConfirmDialog(
        title: String,
        description: String,
        lifecycleOwner: LifecycleOwner,
        observer: Observer<Boolean>
    )

    fun showSubjectEditor(
        uuid: String,
        subject: Subject?,
        editable: Boolean,
        isNew: Boolean,
        lifecycleOwner: LifecycleOwner,
        observer: Observer<Subject>
    )

    /**
     * Like showSubjectEditor, but the result is the dialog's own CustomSubjectResult.
     */
    fun showCustomSubjectDialog(
        subject: Subject?,
        editable: Boolean,
        isNew: Boolean,
        lifecycleOwner: LifecycleOwner,
        observer: Observer<CustomSubjectDialog.Companion.CustomSubjectResult>
    )

    fun showAttachmentDialog(
        attachmentCount: Int,
        maxCount: Int,
        uuid: String,
        lifecycleOwner: LifecycleOwner,
        observer: Observer<RecorderTaskAttachmentDialog.AttachmentAction>
    )

    fun showPriorityDialog(
        centerX: Int,
        centerY: Int,
        selectedPriorityId: Int,
        lifecycleOwner: LifecycleOwner,
        observer: Observer<Int>
    )

    fun showGroupDialog(
        centerX: Int,
        centerY: Int,
        autoDelete: Int,
        passiveMode: Boolean,
        lifecycleOwner: LifecycleOwner,
        observer: Observer<Int>
    )

    fun showDocumentTypeDialog(
        centerX: Int,
        centerY: Int,
        groupId: Int,
        selectedDocumentTypeId: Int,
        passiveMode: Boolean,
        lifecycleOwner: LifecycleOwner,
        observer: Observer<Int>
    )

    /**
     * These two members take no LifecycleOwner or Observer, so the interface defines no result
     * channel for them.
     */
    fun openFileChooser()

    fun attachFragment(fragment: Fragment)
}

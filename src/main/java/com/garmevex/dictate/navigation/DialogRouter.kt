package com.garmevex.dictate.navigation

import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.ui.dialog.CustomSubjectDialog
import com.garmevex.dictate.ui.dialog.RecorderTaskAttachmentDialog

/**
 * Each dialog call pairs a lifecycle owner with an observer of that dialog's result type. For
 * example, a confirmation delivers Boolean, an image pick delivers Uri, and a subject editor
 * delivers Subject.
 */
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
        cancelMessage: String,
        lifecycleOwner: LifecycleOwner,
        observer: Observer<Boolean>
    )

    fun showSubjectEditor(
        title: String,
        subject: Subject?,
        enableLabelDropdown: Boolean,
        enableLabelEditMode: Boolean,
        lifecycleOwner: LifecycleOwner,
        observer: Observer<Subject>
    )

    /**
     * Like showSubjectEditor, but the result is the dialog's own CustomSubjectResult.
     */
    fun showCustomSubjectDialog(
        subject: Subject?,
        enableLabelDropdown: Boolean,
        enableLabelEditMode: Boolean,
        lifecycleOwner: LifecycleOwner,
        observer: Observer<CustomSubjectDialog.Companion.CustomSubjectResult>
    )

    /**
     * The observer receives an AttachmentAction rather than a plain value.
     */
    fun showAttachmentDialog(
        state: Int,
        attachmentsCount: Int,
        selectedType: String,
        lifecycleOwner: LifecycleOwner,
        observer: Observer<RecorderTaskAttachmentDialog.AttachmentAction>
    )

    fun showPriorityDialog(
        edit: Int,
        timezoneOffset: Int,
        tags: Int,
        lifecycleOwner: LifecycleOwner,
        observer: Observer<Int>
    )

    fun showGroupDialog(
        edit: Int,
        reminder: Int,
        autoDelete: Int,
        enableDeleteButton: Boolean,
        lifecycleOwner: LifecycleOwner,
        observer: Observer<Int>
    )

    fun showDocumentTypeDialog(
        value: Int,
        header: Int,
        defaultValues: Int,
        autoTags: Int,
        enableDeleteButton: Boolean,
        lifecycleOwner: LifecycleOwner,
        observer: Observer<Int>
    )

    /**
     * Takes no arguments and returns no result.
     */
    fun openFileChooser()

    fun attachFragment(fragment: Fragment)
}

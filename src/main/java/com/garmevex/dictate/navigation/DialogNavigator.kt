/*
 * Routes a screen's requests for pickers and confirmation dialogs to Navigation component
 * destinations, and hands each dialog's answer back to the caller's observer. Every method that
 * expects an answer first registers the observer under the dialog's result key on the
 * NavController, then navigates, so a listener is already waiting when the dialog writes its
 * result. The action set depends on whether the attached fragment is itself a NavHostFragment:
 * DialogNavActions when it is, MainNavActions otherwise. attachFragment must run before any other
 * call, because the controller is looked up from that fragment on first use.
 */
package com.garmevex.dictate.navigation

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import com.garmevex.dictate.R
import com.garmevex.dictate.MainNavActions
import com.garmevex.dictate.DialogNavActions
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.ui.dialog.CameraPhotoDialog
import com.garmevex.dictate.ui.dialog.CustomSubjectDialog
import com.garmevex.dictate.ui.dialog.DeleteRecordingDialog
import com.garmevex.dictate.ui.dialog.DocumentTypeDialog
import com.garmevex.dictate.ui.dialog.GroupDialog
import com.garmevex.dictate.ui.dialog.PermissionsDefaultDialog
import com.garmevex.dictate.ui.dialog.PriorityDialog
import com.garmevex.dictate.ui.dialog.RecorderTaskAttachmentDialog
import com.garmevex.dictate.ui.dialog.SubjectDialog
import com.garmevex.dictate.ui.fragment.RecorderFragment

class DialogNavigator: DialogRouter {

    /**
     * Set only by attachFragment. Reading it earlier throws UninitializedPropertyAccessException,
     * which every show method and openFileChooser would hit.
     */
    private lateinit var fragment: Fragment

    /**
     * Resolved once, on the first navigation call, and then cached by lazy. A fragment attached
     * after that point changes isNavHostFragment and openFileChooser, but not the controller used
     * here.
     */
    private val navController: NavController by lazy {
        fragment.findNavController()
    }

    /**
     * True when the attached fragment is the host itself, where findNavController yields the
     * host's own controller. The show methods use it to choose DialogNavActions over
     * MainNavActions.
     */
    private fun isNavHostFragment():Boolean {
        return fragment is NavHostFragment
    }

    /**
     * Sets the fragment whose NavController is used for navigation.
     *
     * @param fragment Fragment object
     */
    override fun attachFragment(fragment: Fragment) {
        this.fragment = fragment
    }

    override fun showDocumentTypeDialog(
        centerX: Int,
        centerY: Int,
        groupId: Int,
        selectedDocumentTypeId: Int,
        passiveMode:Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Int>) {
        // Registered before navigate so the observer is already in place when the dialog stores
        // its selected id under DocumentTypeDialog.resultKey().
        navController.observeSavedStateHandle(viewLifecycleOwner, observer, DocumentTypeDialog.resultKey())

        if (isNavHostFragment()) {
            navController.navigate(
                DialogNavActions.documentType(
                    centerX,
                    centerY,
                    groupId,
                    selectedDocumentTypeId,
                    passiveMode
                )
            )
        }
        else {
            navController.navigate(
                MainNavActions.documentType(
                    centerX,
                    centerY,
                    groupId,
                    selectedDocumentTypeId,
                    passiveMode
                )
            )
        }
    }

    override fun showPriorityDialog(
        centerX: Int,
        centerY: Int,
        selectedPriorityId: Int,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Int>
    ) {
        navController.observeSavedStateHandle(viewLifecycleOwner, observer, PriorityDialog.resultKey())

        if (isNavHostFragment()) {
            navController.navigate(DialogNavActions.priority(centerX, centerY, selectedPriorityId))
        }
        else {
            navController.navigate(MainNavActions.priority(centerX, centerY, selectedPriorityId))
        }
    }

    override fun showConfirmDialog(
        title: String,
        description: String,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Boolean>
    ) {
        // Only a controller sitting on recorderFragment shows the dialog. From any other
        // destination the call does nothing and the observer is never registered, so it gets no
        // answer.
        if(navController.currentDestination?.id == R.id.recorderFragment) {
            // Delete and upload share the key: the earlier confirmation's observer stays on the removed value
            navController.currentBackStackEntry?.savedStateHandle?.remove<Boolean>(DeleteRecordingDialog.resultKey())
            // Observed only after the remove above, so this observer starts from an empty slot and
            // is triggered by the new confirmation's answer.
            navController.observeSavedStateHandle(viewLifecycleOwner, observer, DeleteRecordingDialog.resultKey())
            // Uses MainNavActions with no NavHostFragment check.
            navController.navigate(
                MainNavActions.confirm(
                    title,
                    description
                )
            )
        }
    }

    override fun pickImage(
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Uri>
    ) {
        // The chosen image comes back as a Uri under CameraPhotoDialog.resultKey().
        navController.observeSavedStateHandle(viewLifecycleOwner, observer, CameraPhotoDialog.resultKey())
        if (isNavHostFragment()) {
            navController.navigate(DialogNavActions.cameraPhoto())
        }
        else {
            navController.navigate(MainNavActions.cameraPhoto())
        }
    }

    override fun showGroupDialog(
        centerX:Int,
        centerY:Int,
        reminderId:Int,
        passiveMode: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Int>
    ) {
        navController.observeSavedStateHandle(viewLifecycleOwner, observer, GroupDialog.resultKey())

        if (isNavHostFragment()) {
            // The Int answer comes back under GroupDialog.resultKey().
            navController.navigate(DialogNavActions.reminder(centerX, centerY, passiveMode))
        }
        else {
            navController.navigate(MainNavActions.reminder(centerX, centerY, passiveMode))
        }
    }

    override fun showPermissionDialog(
        showOpenSettings:Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Boolean>) {
        navController.observeSavedStateHandle(viewLifecycleOwner, observer, PermissionsDefaultDialog.resultKey())

        // There is no NavHostFragment branch here: MainNavActions is used from either kind of
        // attached fragment, and the Boolean answer arrives under
        // PermissionsDefaultDialog.resultKey().
        navController.navigate(MainNavActions.permission(showOpenSettings))
    }

    override fun showCustomSubjectDialog(
        subject:Subject?,
        editable:Boolean,
        isNew:Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<CustomSubjectDialog.Companion.CustomSubjectResult>) {
        // The observer receives a CustomSubjectResult. The subject may be null and is forwarded
        // unchanged to whichever action set isNavHostFragment selects.
        navController.observeSavedStateHandle(viewLifecycleOwner, observer, CustomSubjectDialog.resultKey())

        if (isNavHostFragment()) {
            navController.navigate(
                DialogNavActions.customSubject(
                    subject,
                    editable,
                    isNew
                )
            )
        }
        else {
            navController.navigate(
                MainNavActions.customSubject(
                    subject,
                    editable,
                    isNew
                )
            )
        }
    }

    override fun showAttachmentDialog(
        attachmentCount:Int,
        maxCount:Int,
        uuid: String,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<RecorderTaskAttachmentDialog.AttachmentAction>) {
        // The user's choice comes back as an AttachmentAction. attachmentCount, maxCount and uuid
        // are only passed through to the dialog.
        navController.observeSavedStateHandle(viewLifecycleOwner, observer, RecorderTaskAttachmentDialog.resultKey())

        if (isNavHostFragment()) {
            navController.navigate(DialogNavActions.attachment(attachmentCount, maxCount, uuid))
        }
        else {
            navController.navigate(MainNavActions.attachment(attachmentCount, maxCount, uuid))
        }
    }

    // Opens a system chooser to pick any file
    override fun openFileChooser() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        fragment.startActivityForResult(Intent.createChooser(intent, "Choose a file"), RecorderFragment.requestCode())
    }

    override fun showSubjectEditor(
        uuid: String,
        subject: Subject?,
        editable: Boolean,
        isNew: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Subject>
    ) {
        // Like showPermissionDialog, this always routes through MainNavActions. The edited Subject
        // comes back under SubjectDialog.resultKey().
        navController.observeSavedStateHandle(viewLifecycleOwner, observer, SubjectDialog.resultKey())

        navController.navigate(MainNavActions.subjectEditor(uuid, subject, editable, isNew))
    }
}

/*
 * Opens the task detail screen's editor and decision dialogs through TaskDetailFragmentDirections.
 * Each method first checks the controller's current destination and returns early when the target
 * is already showing, so repeated calls push no duplicate destination and add no second observer.
 * Otherwise the observer is registered under the target's result key before navigating.
 * setFragment must be called before any of this, since the controller is resolved lazily from that
 * fragment and cached.
 */
package com.garmevex.dictate.navigation

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.garmevex.dictate.R
import com.garmevex.dictate.rules.domain.model.TaskDetail
import com.garmevex.dictate.ui.dialog.ConfirmApproveRejectDialog
import com.garmevex.dictate.ui.dialog.RejectDocumentDialog
import com.garmevex.dictate.ui.dialog.SendBackDocumentDialog
import com.garmevex.dictate.ui.fragment.TaskDetailFragmentDirections
import com.garmevex.dictate.ui.fragment.TaskEditorFragment

class TaskEditorNavigatorImpl: TaskEditorNavigator {
    private lateinit var fragment: Fragment
    /**
     * First accessed inside the guard checks, so an unset fragment fails there, before anything is
     * observed.
     */
    private val navController: NavController by lazy {
        fragment.findNavController()
    }

    override fun setFragment(fragment: Fragment) {
        this.fragment = fragment
    }

    override fun showLoadingDialog() {
        // The loading dialog returns nothing, so this guard only stops a second copy being
        // stacked. A call made while loadingDialog is on top returns at once.
        if(navController.currentDestination?.id == R.id.loadingDialog)
            return
        navController.navigate(TaskDetailFragmentDirections.loadingDialog())
    }

    override fun showTaskEditor(entityId: Int, taskDetail: TaskDetail, lifecycleOwner: LifecycleOwner,
                   observer: Observer<TaskDetail>) {
        if(navController.currentDestination?.id == R.id.taskEditorFragment)
            return        // already on this destination, so no second result observer is registered

        navController.observeSavedStateHandle(
            lifecycleOwner,
            observer, TaskEditorFragment.resultKey())
        // entityId and taskDetail travel as action arguments. The edited TaskDetail comes back
        // through the observer.
        navController.navigate(TaskDetailFragmentDirections.taskEditor(entityId, taskDetail))
    }

    override fun showSendBackDialog(lastReason: String, lifecycleOwner: LifecycleOwner,
                       observer: Observer<String?>) {
        // The guard compares only the top destination. If another destination sits above
        // sendBackDocumentDialog, a call navigates again and registers another observer.
        if(navController.currentDestination?.id == R.id.sendBackDocumentDialog)
            return        // already on this destination, so no second result observer is registered
        navController.observeSavedStateHandle(
            lifecycleOwner,
            observer, SendBackDocumentDialog.resultKey())
        navController.navigate(TaskDetailFragmentDirections.sendBackDocumentDialog(lastReason))
    }

    override fun showConfirmApproveReject(
        approve: Boolean, lifecycleOwner: LifecycleOwner,
        observer: Observer<Boolean>,
    ) {
        if(navController.currentDestination?.id == R.id.confirmApproveRejectDialog)
            return        // already on this destination, so no second result observer is registered

        navController.observeSavedStateHandle(
            lifecycleOwner,
            observer, ConfirmApproveRejectDialog.resultKey())

        // approve is forwarded to the dialog. The Boolean answer arrives under
        // ConfirmApproveRejectDialog.resultKey().
        navController.navigate(TaskDetailFragmentDirections.approveRejectDialog(approve))
    }

    override fun showRejectDocumentDialog(
        lifecycleOwner: LifecycleOwner,
        observer: Observer<Boolean>) {
        if(navController.currentDestination?.id == R.id.rejectDocumentDialog)
            return        // already on this destination, so no second result observer is registered
        navController.observeSavedStateHandle(
            lifecycleOwner,
            observer, RejectDocumentDialog.resultKey())
        navController.navigate(TaskDetailFragmentDirections.rejectDocument())
    }
}

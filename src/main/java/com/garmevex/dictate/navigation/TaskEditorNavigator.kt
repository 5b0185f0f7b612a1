package com.garmevex.dictate.navigation

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.garmevex.dictate.rules.domain.model.TaskDetail

/**
 * Navigation for task editing and the approve, reject and send-back flow. setFragment must be
 * called first.
 */
interface TaskEditorNavigator {
    /**
     * Sets the fragment whose NavController is used for navigation.
     *
     * @param fragment Fragment object
     */
    fun setFragment(fragment: Fragment)

    /**
     * Takes no observer, so nothing is reported back.
     */
    fun showLoadingDialog()

    fun showTaskEditor(entityId: Int, fieldInfo: TaskDetail, viewLifecycleOwner: LifecycleOwner,
                       observer: Observer<TaskDetail>)
    /**
     * lastReason is handed to the send-back dialog. The entered text returns through observer,
     * null when none was entered.
     */
    fun showSendBackDialog(lastReason:String, viewLifecycleOwner: LifecycleOwner, observer: Observer<String?>)

    fun showConfirmApproveReject(approve: Boolean, viewLifecycleOwner: LifecycleOwner,
                                 observer: Observer<Boolean>)

    fun showRejectDocumentDialog(viewLifecycleOwner: LifecycleOwner,
                                 observer: Observer<Boolean>)
}

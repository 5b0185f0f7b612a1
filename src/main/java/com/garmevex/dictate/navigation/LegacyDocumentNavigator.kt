/*
 * Implements DocumentNavigator with fixed actions from the settings screen, taken from
 * SettingsFragmentDirections and ActionFactory. NavController.navigate throws if the current
 * destination has no such action. Methods that return a result register the observer under the
 * target's result key first and navigate second, while showStartScreen and showMainScreen only
 * navigate. setFragment must run before any navigation, because the controller is looked up from
 * that fragment once and then cached.
 */
package com.garmevex.dictate.navigation

import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.garmevex.dictate.ActionFactory
import com.garmevex.dictate.ui.dialog.DocumentTypeDialog
import com.garmevex.dictate.ui.dialog.GroupDialog
import com.garmevex.dictate.ui.dialog.PriorityDialog
import com.garmevex.dictate.ui.fragment.ContactMailFragment
import com.garmevex.dictate.ui.fragment.RegisterSecurityPinFragment
import com.garmevex.dictate.ui.fragment.SettingsFragmentDirections
import com.garmevex.dictate.ui.fragment.SignatureFragment

class LegacyDocumentNavigator: DocumentNavigator {
    /**
     * Because this is lateinit, any method other than setFragment throws
     * UninitializedPropertyAccessException if it runs first.
     */
    private lateinit var fragment: Fragment

    /**
     * Cached on first use, so a later setFragment does not switch controllers.
     */
    private val navController: NavController by lazy {
        fragment.findNavController()
    }

    override fun setFragment(fragment: Fragment) {
        this.fragment = fragment
    }

    override fun showSignatureDialog(
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Bitmap?>
    ) {
        // Keyed by SignatureFragment.TAG rather than by a resultKey() function, unlike the other
        // targets here.
        navController.observeSavedStateHandle(
            viewLifecycleOwner,
            observer, SignatureFragment.TAG
        )
        // The signature comes back to observer as a Bitmap under SignatureFragment.TAG.
        navController.navigate(ActionFactory.signature(true))
    }

    override fun showDocumentTypeDialog(
        centerX: Int,
        centerY: Int,
        groupId: Int,
        selectedDocumentTypeId: Int,
        passiveMode:Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Int>
    ) {
        navController.observeSavedStateHandle(
            viewLifecycleOwner,
            observer, DocumentTypeDialog.resultKey())
        // groupId and selectedDocumentTypeId are forwarded as given. When called through the
        // interface, they default to -1 if the caller omits them.
        navController.navigate(SettingsFragmentDirections.settingsToDocumentType(centerX, centerY, groupId, selectedDocumentTypeId, passiveMode))
    }

    override fun showPriorityDialog(
        centerX: Int,
        centerY: Int,
        selectedPriorityId: Int,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Int>
    ) {
        navController.observeSavedStateHandle(
            viewLifecycleOwner,
            observer, PriorityDialog.resultKey())
        navController.navigate(SettingsFragmentDirections.settingsToPriority(centerX, centerY, selectedPriorityId))
    }

    override fun showContactMailDialog(
        email: String?,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<String>
    ) {
        navController.observeSavedStateHandle(
            viewLifecycleOwner,
            observer, ContactMailFragment.resultKey())
        // The nullable email goes into the action unchanged, alongside a fixed true flag.
        navController.navigate(ActionFactory.contactMail(true, email))
    }

    override fun showStartScreen() {
        // Takes the settingsToAbout action. Nothing is returned to the caller.
        navController.navigate(SettingsFragmentDirections.settingsToAbout())
    }

    override fun showMainScreen() {
        // Takes the settingsToUserManualList action, with no result observer.
        navController.navigate(SettingsFragmentDirections.settingsToUserManualList())
    }

    override fun showRegisterSecurityPin(
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Boolean>
    ) {
        // The Boolean answer is read from RegisterSecurityPinFragment.resultKey().
        navController.observeSavedStateHandle(
            viewLifecycleOwner,
            observer, RegisterSecurityPinFragment.resultKey())
        navController.navigate(SettingsFragmentDirections.settingsToRegisterSecurityPin())
    }

    override fun showGroupDialog(
        centerX: Int,
        centerY: Int,
        passiveMode:Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Int>
    ) {
        navController.observeSavedStateHandle(
            viewLifecycleOwner,
            observer, GroupDialog.resultKey())
        navController.navigate(SettingsFragmentDirections.settingsToGroup(centerX, centerY, passiveMode))
    }

}

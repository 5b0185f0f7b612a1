/*
 * Opens the auth flow's sub-screens (signature, EULA, contact mail and password recovery) from a
 * host fragment, and delivers each screen's result to the caller's observer. Each show method
 * first registers the observer through observeSavedStateHandle under the target screen's result
 * key, then navigates, so the listener is in place before the screen opens. setFragment must be
 * called before any show method.
 */
package com.garmevex.dictate.navigation

import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.garmevex.dictate.R
import com.garmevex.dictate.RecoveryPasswordDirections
import com.garmevex.dictate.ui.dialog.RecoveryPasswordDialog
import com.garmevex.dictate.ui.fragment.ContactMailFragment
import com.garmevex.dictate.ui.fragment.EulaFragment
import com.garmevex.dictate.ui.fragment.SignatureFragment

class AuthNavigatorImpl : AuthNavigator {

    /**
     * Reading this before setFragment has run throws UninitializedPropertyAccessException.
     */
    private lateinit var _fragment: Fragment
    private val fragment: Fragment
        get() = _fragment
    /**
     * The controller is resolved once on first use and then cached, so a later setFragment with a
     * different fragment does not change the controller used.
     */
    private val navController: NavController by lazy { fragment.findNavController() }

    override fun setFragment(fragment: Fragment) {
        _fragment = fragment
    }

    override fun showSignature(viewLifecycleOwner: LifecycleOwner, observer: Observer<Bitmap?>) {
        navController.observeSavedStateHandle(
            viewLifecycleOwner = viewLifecycleOwner,
            key = SignatureFragment.resultKey(),
            observer = observer
        )
        navController.navigate(R.id.action_auth_to_signature)
    }

    override fun showEula(viewLifecycleOwner: LifecycleOwner, observer: Observer<Boolean>) {
        navController.observeSavedStateHandle(
            viewLifecycleOwner = viewLifecycleOwner,
            key = EulaFragment.resultKey(),
            observer = observer
        )
        navController.navigate(R.id.action_auth_to_eula)
    }

    override fun showContactMail(viewLifecycleOwner: LifecycleOwner, observer: Observer<String>) {
        navController.observeSavedStateHandle(
            viewLifecycleOwner = viewLifecycleOwner,
            key = ContactMailFragment.resultKey(),
            observer = observer
        )
        navController.navigate(R.id.action_auth_to_contactMail)
    }

    override fun showRecoveryPassword(viewLifecycleOwner: LifecycleOwner, observer: Observer<String>) {
        navController.observeSavedStateHandle(
            viewLifecycleOwner = viewLifecycleOwner,
            key = RecoveryPasswordDialog.resultKey(),
            observer = observer
        )
        // Unlike the other screens, this one is reached through the generated
        // RecoveryPasswordDirections action rather than an action id.
        navController.navigate(
            RecoveryPasswordDirections.toRecoveryPasswordDialog()
        )
    }
}

package com.garmevex.dictate.navigation

import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

/**
 * Opens screens of the auth flow. Each show method delivers that screen's result to the observer,
 * scoped to the given lifecycle owner.
 */
interface AuthNavigator {
    fun setFragment(fragment: Fragment)
    // The signature screen delivers null when it is left without a signature ("later")
    fun showSignature(viewLifecycleOwner: LifecycleOwner, observer: Observer<Bitmap?>)
    fun showEula(viewLifecycleOwner: LifecycleOwner, observer: Observer<Boolean>)
    fun showContactMail(viewLifecycleOwner: LifecycleOwner, observer: Observer<String>)
    fun showRecoveryPassword(viewLifecycleOwner: LifecycleOwner, observer: Observer<String>)
}

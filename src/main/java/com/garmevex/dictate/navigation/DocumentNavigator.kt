/*
 * Declares the navigation contract for the document screens. Each dialog method takes a lifecycle
 * owner and an observer that receives the dialog's answer, while the two screen methods only
 * navigate. Implementations that resolve their controller from the fragment need setFragment
 * called first.
 */
package com.garmevex.dictate.navigation

import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

interface DocumentNavigator {
    /**
     * Sets the fragment whose NavController is used for navigation.
     *
     * @param fragment Fragment object
     */
    fun setFragment(fragment: Fragment)

    /**
     * A null Bitmap is a possible result, so observers must handle it.
     */
    fun showSignatureDialog(
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Bitmap?>)

    /**
     * Shows the document type dialog.
     *
     * @param viewLifecycleOwner View lifecycle
     * @param observer On result
     */
    fun showDocumentTypeDialog(
        centerX:Int,
        centerY:Int,
        groupIdToSelect: Int = -1,
        selectedDocumentTypeId: Int = -1,
        passiveMode: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Int>)

    fun showPriorityDialog(
        centerX:Int,
        centerY:Int,
        selectedPriorityId: Int,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Int>)

    /**
     * email may be null. The entered text comes back as a non-null String.
     */
    fun showContactMailDialog(
        email: String?,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<String>)

    fun showStartScreen()
    fun showMainScreen()
    fun showRegisterSecurityPin(
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Boolean>)

    fun showGroupDialog(
        centerX:Int,
        centerY:Int,
        passiveMode: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Int>)
}

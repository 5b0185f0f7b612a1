/*
 * Runs the action for a tapped settings row once ItemClickListener's delay has passed. It first
 * clears the fragment's pending-click flag. It then records the row's screen position in the
 * fragment's shared locationOnScreen array, whose y value is handed to the dialogs. Finally it
 * picks one action by comparing rootPosition with fixed positions, some shifted down by offset or
 * intercomOffset for hidden rows. Dialog results come back through callbacks that drop the saved
 * navigation state under that dialog's tag and then pass the chosen value to the settings
 * presenter.
 */
package com.garmevex.dictate.ui.fragment

import android.view.View
import com.garmevex.dictate.navigation.removeSavedStateFromNavController
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.model.UserSettings
import com.garmevex.dictate.service.intercom.HmacManager
import com.garmevex.dictate.ui.dialog.DocumentTypeDialog
import com.garmevex.dictate.ui.dialog.GroupDialog
import com.garmevex.dictate.ui.dialog.PriorityDialog
import io.intercom.android.sdk.Intercom

/**
 * offset is 1 when the security PIN row is hidden and 0 otherwise. intercomOffset adds 1 more when
 * the messenger row is hidden. ItemClickListener computes both from the same user settings.
 */
internal class DelayedItemAction(
    private val rootPosition: Int,
    private val user: User,
    private val offset: Int,
    private val intercomOffset: Int,
    private val settings: UserSettings,
    private val listener: ItemClickListener,
    private val v: View
) : Runnable {
    override fun run() {
            val fragment = listener.fragment
            // Cleared before anything else, so the next tap is accepted even when the chosen
            // branch opens nothing or no branch matches.
            fragment.clickPending = false
            // Fills the fragment's two-element array with the row's x and y on screen; index 1 is
            // the vertical anchor handed to every dialog below.
            v.getLocationOnScreen(fragment.locationOnScreen)
            if (rootPosition == 1) {
                // Priority
                val priority = user.priority
                // A stored priority of -1 opens no dialog at all.
                if (priority != -1) {
                    fragment.settingsRouter.showPriorityDialog(-1, fragment.locationOnScreen[1], priority, fragment) { prio ->
                        fragment.removeSavedStateFromNavController<Int>(PriorityDialog.tag)
                        fragment.settingsPresenter.updatePriority(prio)
                    }
                }
            } else if (rootPosition == 2) {
                // Preferred group
                fragment.settingsRouter.showGroupDialog(-1, fragment.locationOnScreen[1], false, fragment) { groupId ->
                    fragment.removeSavedStateFromNavController<Int>(GroupDialog.tag)
                    fragment.settingsPresenter.updateDefaultGroup(groupId)
                }
            } else if (rootPosition == 3) {
                // Document type
                val groupId = fragment.settingsPresenter.getUser()?.group?.id ?: -1
                fragment.settingsRouter.showDocumentTypeDialog(-1, fragment.locationOnScreen[1], groupId, passiveMode = false, viewLifecycleOwner = fragment) { typeId ->
                    fragment.removeSavedStateFromNavController<Int>(DocumentTypeDialog.tag)
                    fragment.settingsPresenter.updateDocumentType(typeId)
                }
            } else if (rootPosition == 5) {
                // Receive notifications
                fragment.settingsPresenter.toggleReceiveNotifications()
            } else if (rootPosition == 8) {
                // Contact mail address
                fragment.showContactMailFragment()
            } else if (rootPosition == 9) {
                // Signature
                fragment.showSignatureFragment()
            } else if (rootPosition == 10 - offset) {
                // Security PIN
                fragment.showSecurityPinScreen()
            } else if (rootPosition == 11 - offset) {
                // Main screen
                fragment.settingsRouter.showMainScreen()
            } else if (rootPosition == 17 - intercomOffset) {
                // Display start view
                fragment.settingsRouter.showStartScreen()
            } else if (rootPosition == 12 - intercomOffset) {
                // Branches are tested in order, so when shifted positions coincide the earlier one
                // wins. With the PIN row shown and the messenger hidden, 12 - 1 = 11 is taken by
                // the main-screen branch. The flag check keeps the messenger closed whenever it is
                // disabled.
                if (settings.intercomEnabled) {
                    val client = Intercom.client()
                    // The hash loaded by HmacManager is set on the client before the messenger is
                    // displayed.
                    client.setUserHash(HmacManager.loadHmac(fragment.requireContext()))
                    client.displayMessenger()
                }
            } else if (rootPosition == 18 - intercomOffset) {
                // Logout
                fragment.updateBusyState(true)
                // Busy is set before logout starts, so ItemClickListener drops further row taps
                // while it runs.
                fragment.settingsPresenter.logOutUser()
            }
        }
}

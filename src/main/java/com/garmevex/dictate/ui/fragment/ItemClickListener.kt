/*
 * Filters taps on settings rows and hands each accepted one to DelayedItemAction after 300 ms. A
 * tap is dropped while the fragment is busy, while another click is pending, while a
 * BaseDialogFragment is showing, or when the tag is not an Int or no user with settings is loaded.
 * The tag is turned into a root position by skipping rows hidden for dark mode or the messenger.
 * Positions contained in values get no action. clickPending is then set, so only one delayed
 * action is queued at a time.
 */
package com.garmevex.dictate.ui.fragment

import android.os.Handler
import android.view.View
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.ui.dialog.BaseDialogFragment

internal class ItemClickListener(val fragment: SettingsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        if (fragment.busy) { // Can't interact with settings, UI is busy
            return
        }
        if (fragment.clickPending) { // A row has already been clicked
            return
        }
        if (fragment.parentFragmentManager.fragments.any { it is BaseDialogFragment }) {
            // There is already a popup
            return
        }
        val type = v.tag as? Int
        type ?: return
        var rootPosition = type
        val user = fragment.settingsPresenter.getUser() ?: return
        val settings = user.userSettings ?: return
        var offset = 0
        if (user.securityPin == null && !settings.allowSecurityPin) {
            offset++
        }
        val intercomOffset = (if (!settings.intercomEnabled) 1 else 0) + offset
        // Skip over the positions of rows that are not shown
        if (!settings.darkModeEnabled && rootPosition >= 14) {
            rootPosition++
        }
        // Tested on the value already shifted for dark mode; with the messenger off, tag 13
        // becomes 14.
        if (!settings.intercomEnabled && rootPosition - 1 == 12) {
            rootPosition++
        }
        if (rootPosition in values) {
            return
        }

        fragment.clickPending = true
        try {
            Handler().postDelayed(DelayedItemAction(rootPosition, user, offset, intercomOffset, settings, this, v), 300)
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }
}

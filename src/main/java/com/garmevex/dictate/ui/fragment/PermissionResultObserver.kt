package com.garmevex.dictate.ui.fragment

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

/**
 * Observer that handles the result of a permission request.
 * If the permission is granted, it notifies the fragment.
 * If the permission is denied, it redirects the user to the app settings page.
 *
 * @param activity The current activity, used for its package name.
 * @param f The fragment that receives the result.
 * @param permissions Array of permissions being requested.
 */
internal class PermissionResultObserver(private val activity: FragmentActivity,
                                        private val f: OldRecorderFragment,
                                        private val permissions: Array<out String>) : Observer<Boolean> {
    /**
     * Called when there is a new permission result.
     * Does nothing unless the fragment reports ready.
     * If the permission is granted, the fragment is notified.
     * If denied, the user is directed to the app permission settings.
     *
     * @param granted Boolean indicating whether the permission was granted.
     */
    override fun onChanged(granted: Boolean) {
        // A result that arrives while the fragment is not ready is dropped, whether it was
        // granted or denied.
        if (!f.ready()) return
        if (granted) {
            f.onPermissionGranted()
        } else {
            val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                // The "package" scheme URI makes the settings screen open this app's own details
                // page.
                data = Uri.fromParts("package", activity.packageName, null)
            }
            // The settings result comes back to the fragment under request code 808, so that code
            // must match what its result handling checks.
            f.startActivityForResult(i, 808)
        }
    }
}

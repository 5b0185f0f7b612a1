package com.garmevex.dictate.extensions

import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.navigation.NavDestination
import androidx.navigation.fragment.DialogFragmentNavigator
import com.garmevex.dictate.R
import com.garmevex.dictate.ui.activity.BaseActivity

/**
 * Restyles the activity's bars for the destination the nav host shows. A dialog destination styles
 * its own window (BaseDialogFragment), so the activity is left as it is; any other destination, or
 * none, gets the app's status bar colour back and the destination's label as the action bar title.
 */
fun BaseActivity.updateForDestination(destination: NavDestination?) {
    if (destination is DialogFragmentNavigator.Destination) return
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
    supportActionBar?.title = destination?.label ?: title
}

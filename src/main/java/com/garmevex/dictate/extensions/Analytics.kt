/*
 * Sends events and screen names to Firebase Analytics; logEvent2 and trackScreen do nothing when
 * given a null context or activity, while setScreenName needs a non-null activity.
 */
package com.garmevex.dictate.extensions

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

fun logEvent2(context: Context?, action: String, bundle: Bundle? = null) {
    if (context != null) {
        val analytics = FirebaseAnalytics.getInstance(context)
        analytics.logEvent(action, bundle)
    }
}

fun trackScreen(activity: Activity?, screenName: String) = activity?.let {
    setScreenName(activity, screenName)
}

fun setScreenName(activity: Activity, screenName: String) {
    // The null third argument leaves the screen class name at its default.
    FirebaseAnalytics.getInstance(activity)
            .setCurrentScreen(activity, screenName, null /* class override */)
}

/*
 * Reads the app's version name from the package manager and checks whether the device runs
 * Lollipop or newer.
 */
package com.garmevex.dictate.extensions

import android.content.Context
import android.os.Build

fun getAppVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName!!

fun isLollipopOrNewer(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
}

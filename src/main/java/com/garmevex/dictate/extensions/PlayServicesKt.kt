/*
 * Returns true only when Google Play services reports SUCCESS; any other status, such as missing
 * or outdated, gives false.
 */
package com.garmevex.dictate.extensions

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

fun Context.playServicesAvailable(): Boolean = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS

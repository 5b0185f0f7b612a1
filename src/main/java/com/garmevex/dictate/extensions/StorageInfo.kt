/*
 * Reports free bytes on external and internal storage and reads the current battery level. Free
 * space is available blocks times block size, widened to Long before multiplying so large volumes
 * do not overflow Int. External storage yields -1 when it is not mounted.
 */
package com.garmevex.dictate.extensions

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Environment
import android.os.StatFs

fun getAvailableExternalBytes(): Long {
    if (isExternalStorageMounted()) {
        val path: String = Environment.getExternalStorageDirectory().absolutePath
        val statFs = StatFs(path)
        return statFs.availableBlocks.toLong() * statFs.blockSize
    }
    return -1L
}

fun getAvailableInternalBytes(): Long {
    val path: String = Environment.getDataDirectory().absolutePath
    val statFs = StatFs(path)
    return statFs.availableBlocks.toLong() * statFs.blockSize
}

fun isExternalStorageMounted(): Boolean {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
}

fun getBatteryStatus(context: Context): BatteryLevel {
    val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
    // Passing a null receiver returns the last sticky battery broadcast without registering
    // anything; if that is null, level and scale both fall back to -1.
    val batteryStatus: Intent? = context.registerReceiver(null, ifilter)

    val level: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
    val scale: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1

    return BatteryLevel(level, scale)
}

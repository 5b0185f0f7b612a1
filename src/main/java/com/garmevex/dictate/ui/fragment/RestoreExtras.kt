/*
 * Fills an intent with restore data: the files directory path as AUDIO_ADDRESS, the uuid, and
 * whether the restore comes from startup.
 */
package com.garmevex.dictate.ui.fragment

import android.content.Context
import android.content.Intent
import com.garmevex.dictate.extensions.getFilesDirPath

class RestoreExtras(
    private val context: Context,
    private val uuid: String,
    private val restoringFromStartup: Boolean
) {
    fun putRestoreExtras(intent: Intent) {
        intent.putExtra("AUDIO_ADDRESS", context.getFilesDirPath())
        intent.putExtra("uuid", uuid)
        intent.putExtra("restoringFromStartup", restoringFromStartup)
    }
}

/*
 * Stores the context's files directory path in an intent as the AUDIO_ADDRESS extra.
 */
package com.garmevex.dictate.ui.fragment

import android.content.Context
import android.content.Intent
import com.garmevex.dictate.extensions.getFilesDirPath

class AudioAddressExtra(private val context: Context) {
    fun putAudioAddress(intent: Intent) {
        intent.putExtra("AUDIO_ADDRESS", context.getFilesDirPath())
    }
}

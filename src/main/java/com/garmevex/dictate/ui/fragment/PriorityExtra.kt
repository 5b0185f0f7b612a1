/*
 * Writes the new priority value into an intent as the Priority extra.
 */
package com.garmevex.dictate.ui.fragment

import android.content.Intent

class PriorityExtra(private val newPriority: Int) {
    fun putPriority(intent: Intent) {
        intent.putExtra("Priority", newPriority)
    }
}

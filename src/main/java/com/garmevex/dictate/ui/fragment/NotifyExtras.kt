/*
 * Sets Notify to true on an intent and passes on the held ResetAfterSaveDraft flag.
 */
package com.garmevex.dictate.ui.fragment

import android.content.Intent

class NotifyExtras(
    private val resetAfterSaveDraft: Boolean
) {
    fun putNotify(intent: Intent) {
        intent.putExtra("Notify", true)
        intent.putExtra("ResetAfterSaveDraft", resetAfterSaveDraft)
    }
}

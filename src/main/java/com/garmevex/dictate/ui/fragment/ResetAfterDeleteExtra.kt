/*
 * Copies the held ResetAfterDelete flag into an intent under that same key.
 */
package com.garmevex.dictate.ui.fragment

import android.content.Intent

class ResetAfterDeleteExtra(
    private val resetAfterDelete: Boolean
) {
    fun putResetAfterDelete(intent: Intent) {
        intent.putExtra("ResetAfterDelete", resetAfterDelete)
    }
}

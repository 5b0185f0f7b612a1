/*
 * Marks an intent with ForceDraft set to false and passes on the held ResetAfterSaveDraft flag.
 */
package com.garmevex.dictate.ui.fragment

import android.content.Intent

class DraftSaveExtras(
    private val resetAfterSaveDraft: Boolean
) {
    fun putDraftExtras(recorderIntent: Intent) {
        recorderIntent.putExtra("ForceDraft", false)
        recorderIntent.putExtra("ResetAfterSaveDraft", resetAfterSaveDraft)
    }
}

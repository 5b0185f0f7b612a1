/*
 * Sets ForceDraft to false and copies the held ResetAfterSaveDraft flag onto the given intent.
 */
package com.garmevex.dictate.ui.fragment

import android.content.Intent

class DraftSaveExtrasAlt(
    private val resetAfterSaveDraft: Boolean
) {
    fun putDraftExtrasAlt(intent: Intent) {
        intent.putExtra("ForceDraft", false)
        intent.putExtra("ResetAfterSaveDraft", resetAfterSaveDraft)
    }
}

/*
 * Writes the held note text into an intent as the Note extra.
 */
package com.garmevex.dictate.ui.fragment

import android.content.Intent

class NoteExtra(private val note: String) {
    fun putNote(intent: Intent) {
        intent.putExtra("Note", note)
    }
}

/*
 * Writes the held document type id into an intent as the DocumentTypeId extra.
 */
package com.garmevex.dictate.ui.fragment

import android.content.Intent

class DocumentTypeExtra(private val selectedDocumentTypeId: Int) {
    fun putDocumentType(intent: Intent) {
        intent.putExtra("DocumentTypeId", selectedDocumentTypeId)
    }
}

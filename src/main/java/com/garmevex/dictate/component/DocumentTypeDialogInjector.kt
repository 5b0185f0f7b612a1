/*
 * Declares a single entry point that receives a DocumentTypeDialog to be filled.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.ui.dialog.DocumentTypeDialog

interface DocumentTypeDialogInjector {
    fun inject(documentTypeDialog: DocumentTypeDialog)
}

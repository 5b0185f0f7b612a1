/*
 * Declares a single entry point that receives a SubjectDialog to be filled.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.ui.dialog.SubjectDialog

interface SubjectDialogInjector {
    fun inject(subjectDialog: SubjectDialog)
}

/*
 * Declares a single entry point that receives a CustomSubjectDialog to be filled.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.ui.dialog.CustomSubjectDialog

interface CustomSubjectDialogInjector {
    fun inject(customSubjectDialog: CustomSubjectDialog)
}

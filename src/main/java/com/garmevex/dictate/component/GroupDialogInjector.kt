/*
 * Declares a single entry point that receives a GroupDialog to be filled.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.ui.dialog.GroupDialog

interface GroupDialogInjector {
    fun inject(groupDialog: GroupDialog)
}

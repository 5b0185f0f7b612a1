/*
 * Declares a single entry point that receives a RecoveryPasswordDialog to be filled.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.ui.dialog.RecoveryPasswordDialog

interface RecoveryPasswordDialogInjector {
    fun inject(recoveryPasswordDialog: RecoveryPasswordDialog)
}

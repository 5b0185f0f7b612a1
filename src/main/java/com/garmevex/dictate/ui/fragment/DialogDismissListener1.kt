/*
 * Dialog button listener that dismisses the dialog, ignoring which button was pressed.
 */
package com.garmevex.dictate.ui.fragment

import android.content.DialogInterface

internal object DialogDismissListener1 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) { dialog.dismiss() }
}

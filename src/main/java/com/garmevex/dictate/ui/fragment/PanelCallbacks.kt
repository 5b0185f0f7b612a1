/*
 * Contract for a host that shows a sheet, given a dismiss callback, and closes it.
 */
package com.garmevex.dictate.ui.fragment

interface PanelCallbacks {
    fun showSheet(onDismiss: () -> Unit)
    fun close()
}

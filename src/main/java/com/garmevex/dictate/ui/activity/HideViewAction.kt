/*
 * Callable that hides a view by setting its visibility to GONE.
 */
package com.garmevex.dictate.ui.activity

import android.view.View

internal class HideViewAction(private val viewToHide: View) : (() -> Unit) {

    override fun invoke() {
        viewToHide.visibility = View.GONE
    }
}

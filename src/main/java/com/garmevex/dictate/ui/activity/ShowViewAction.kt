/*
 * Callable that makes a view fully opaque; its visibility stays unchanged.
 */
package com.garmevex.dictate.ui.activity

import android.view.View

internal class ShowViewAction(private val viewToShow: View) : (() -> Unit) {

    override fun invoke() {
        viewToShow.alpha = 1F
    }
}

/*
 * Wraps ContactMailPresenter.retry() as a no-argument function for the error dialog's retry
 * button.
 */
package com.garmevex.dictate.ui.fragment

import com.garmevex.dictate.rules.presenter.ContactMailPresenter

internal class RetryContactMailAction(private val c: ContactMailPresenter) : () -> Unit {
    override fun invoke() {
        c.retry()
    }
}

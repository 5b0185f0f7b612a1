/*
 * Wraps SignaturePresenter.retry() as a no-argument function for the error dialog's retry button.
 */
package com.garmevex.dictate.ui.fragment

import com.garmevex.dictate.rules.presenter.SignaturePresenter

internal class RetrySignatureAction(private val p: SignaturePresenter) : () -> Unit {
    override fun invoke() {
        p.retry()
    }
}

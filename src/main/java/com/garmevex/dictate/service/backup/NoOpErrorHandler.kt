/*
 * An (ErrorMessage) -> Unit callback that ignores every error it receives.
 */
package com.garmevex.dictate.service.backup

import com.garmevex.dictate.rules.domain.model.ErrorMessage

internal object NoOpErrorHandler : (ErrorMessage) -> Unit {
    override fun invoke(p1: ErrorMessage) {
        // no op
    }
}

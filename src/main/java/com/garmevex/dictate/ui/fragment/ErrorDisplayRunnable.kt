/*
 * When run, shows a task detail fragment's error in two steps, the text at once and the message
 * 250 ms later, each only if ready() holds at that moment.
 */
package com.garmevex.dictate.ui.fragment

import android.os.Handler
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.ErrorMessage

class ErrorDisplayRunnable(
    private val fragment: TaskDetailFragment,
    private val text: String,
    private val message: ErrorMessage
) : Runnable {
    override fun run() {
        when {
            fragment.ready() -> {
                fragment.loadingController.hide()
                fragment.showErrorText(text)
                try {
                    // Shows the error message shortly after the error text, if the fragment is still ready.
                    Handler().postDelayed({
                        when {
                            fragment.ready() -> fragment.showErrorMessage(message)
                        }
                    }, 250L)
                } catch (e: Exception) {
                    // An exception from creating or posting the Handler goes to the emitter, if
                    // one is set, instead of propagating.
                    LoggerDelegate.emitter?.invoke(e)
                }
            }
        }
    }
}

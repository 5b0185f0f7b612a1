package com.garmevex.dictate.extensions

import android.animation.Animator
import android.view.View
import android.view.ViewPropertyAnimator
import androidx.core.view.ViewPropertyAnimatorCompat
import androidx.core.view.ViewPropertyAnimatorListener

/**
 * setListener replaces any listener already set on this animator. It returns the same animator so
 * calls can chain.
 */
fun ViewPropertyAnimator.onAnimatorListener(end: () -> Unit,
                                            cancel: (() -> Unit?)? = null,
                                            start: (() -> Unit?)? = null):
        ViewPropertyAnimator {
    this.setListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
            // not supported
        }

        override fun onAnimationEnd(animation: Animator) {
            // This gets called even after a cancel to clean up stuff. So don't bother
            // checking if it was cancelled.
            end()
        }

        override fun onAnimationCancel(animation: Animator) {
            // End runs afterwards from onAnimationEnd, so only the cancel callback runs here.
            cancel?.invoke()
        }

        override fun onAnimationStart(animation: Animator) {
            if (start != null) {
                start()
            }
        }
    })
    return this
}

fun ViewPropertyAnimatorCompat.onAnimatorListener(end: (View) -> Unit,
                         start: ((View) -> Unit?)? = null,
                         cancel: ((View) -> Unit?)? = null): ViewPropertyAnimatorCompat {
    this.setListener(object : ViewPropertyAnimatorListener {
        override fun onAnimationEnd(view: View) {
            end(view)
        }

        override fun onAnimationStart(view: View) {
            start?.invoke(view)
        }

        override fun onAnimationCancel(view: View) {
            cancel?.invoke(view)
        }

    })
    return this
}

package com.garmevex.dictate.extensions

import android.animation.Animator

/**
 * Helper class to call a proper callback when either [onAnimationEnd] or [onAnimationCancel] is
 * called. The callback is called even if the animation is cancelled.
 *
 * @property callback The callback to be executed when animation finishes or is cancelled.
 */
class AnimationEndListener(private val callback: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {
        // Do nothing
    }

    override fun onAnimationEnd(animation: Animator) {
        callback()
    }

    override fun onAnimationCancel(animation: Animator) {
        callback()
    }

    override fun onAnimationStart(animation: Animator) {
        // Do nothing
    }
}

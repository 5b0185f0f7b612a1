/*
 * Builds, without starting, a circular reveal and a fade animator for a view. Each returns null
 * when the view is null or not attached to a window, so callers must check for null before use.
 */
package com.garmevex.dictate.extensions

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.os.Build
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
fun createRevealAnimator(view: View?,
                         centerX: Int,
                         centerY: Int,
                         egress: Boolean,
                         duration: Long): Animator? {
    return if (view == null || !view.isAttachedToWindow) {
        null
    } else {
        // getCornerDistance supplies the full radius. With egress the circle grows from 0 to that
        // radius; otherwise it shrinks from that radius to 0.
        val radius = getCornerDistance(view, centerX, centerY).toFloat()
        val animator = ViewAnimationUtils.createCircularReveal(
            view,
            centerX,
            centerY,
            if (egress) 0.0f else radius,
            if (egress) radius else 0.0f)
        animator.interpolator = FastOutSlowInInterpolator()
        animator.duration = duration
        animator
    }
}

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
fun createFadeAnimator(view: View?, a: Float, b: Float, egress: Boolean): ValueAnimator? {
    return if (view == null || !view.isAttachedToWindow) {
        null
    } else {
        // With egress the values run from a to b and slow down; otherwise they run from b to a and
        // speed up. The animator only produces floats, so the caller must apply them to the view.
        val animator = if (egress) {
            ValueAnimator.ofFloat(a, b).apply {
                interpolator = DecelerateInterpolator(2F)
            }
        } else {
            ValueAnimator.ofFloat(b, a).apply {
                interpolator = AccelerateInterpolator(2F)
            }
        }
        // The fade length is fixed at 400 ms, unlike the reveal, whose duration the caller passes
        // in.
        animator.duration = 400L
        animator
    }
}

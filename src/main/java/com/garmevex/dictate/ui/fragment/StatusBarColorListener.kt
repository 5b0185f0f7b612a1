package com.garmevex.dictate.ui.fragment

import android.animation.ValueAnimator
import android.view.Window

/**
 * A listener for animating the status bar color.
 * This listener updates the status bar color of the attached window during the animation.
 *
 * @param blendColors Blends the start and end color by the animation fraction.
 * @param startColor The starting color of the animation.
 * @param endColor The ending color of the animation.
 * @param window The window whose status bar color is to be animated.
 */
internal class StatusBarColorListener(
    private val blendColors: (Int, Int, Float) -> Int,
    startColor: Int,
    endColor: Int,
    private val window: Window
) : ValueAnimator.AnimatorUpdateListener {

    /**
     * Both endpoints stay fixed, so every frame blends between the same two colors rather than
     * from the bar's current color.
     */
    private val startColor = startColor
    private val endColor = endColor

    /**
     * Called on each animation frame to update the status bar color.
     *
     * @param animation The ValueAnimator that triggers the update.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator's fraction is passed straight to blendColors, so the status bar follows the
        // animator's own timing and interpolator.
        window.statusBarColor = blendColors(startColor, endColor, animation.animatedFraction)
    }
}

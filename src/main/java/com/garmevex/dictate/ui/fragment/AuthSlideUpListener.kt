/*
 * Runs the slide-and-fade of the authentication screen in the other direction from
 * AuthSlideDownListener. The offset here is a plain Float fixed when the listener is built, and it
 * is applied with a positive sign. On each frame it stores offset times fraction in the fragment's
 * containerOffset, translates the logo and container by it, and uses the fraction as alpha for
 * four views.
 */
package com.garmevex.dictate.ui.fragment

import android.animation.ValueAnimator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.garmevex.dictate.ViewIds

/**
 * Moves and fades the AuthFragment's views as the animation runs, using [offset] scaled by the animated value.
 */
class AuthSlideUpListener(
    private val fragment: AuthFragment,
    private val offset: Float) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(anim: ValueAnimator) {
        // Frames whose animated value is not a Float do nothing.
        val fraction: Float? = anim.animatedValue as? Float

        fraction?.let {
            // With offset 200 and fraction 0.25, containerOffset is 50, so the views sit 50 px
            // down at alpha 0.25.
            fragment.containerOffset = offset * it

            // The value is read back from the fragment, so the stored offset and the view
            // positions stay equal.
            fragment.findCachedViewById(ViewIds.logo)
                ?.translationY = fragment.containerOffset

            (fragment.findCachedViewById(ViewIds.container) as LinearLayout?)
                ?.translationY = fragment.containerOffset

            (fragment.findCachedViewById(ViewIds.container) as LinearLayout?)
                ?.alpha = it

            (fragment.findCachedViewById(ViewIds.miscImage) as ImageView?)
                ?.alpha = it

            (fragment.findCachedViewById(ViewIds.appVersionTextView) as TextView?)
                ?.alpha = it

            (fragment.findCachedViewById(ViewIds.biometricContainer) as FrameLayout?)
                ?.alpha = it
        }
    }
}

/*
 * Drives a slide-and-fade of the authentication screen from a ValueAnimator. On each frame it
 * turns the animated Float into an offset, stores it in the fragment's containerOffset, and moves
 * the logo and container by that value. It also uses the raw fraction as the alpha of four views.
 * The offset sits in a Ref.FloatRef, so offset.element is read again on every frame.
 */
package com.garmevex.dictate.ui.fragment

import android.animation.ValueAnimator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.garmevex.dictate.ViewIds
import kotlin.jvm.internal.Ref

/**
 * Moves and fades the AuthFragment's views as the animation runs, using the negated [offset] scaled by the animated value.
 */
class AuthSlideDownListener(
    private val fragment: AuthFragment,
    private val offset: Ref.FloatRef
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(anim: ValueAnimator) {
        // A safe cast to Float gives null for any other animated value type, and then the whole
        // frame is skipped.
        val fraction: Float? = anim.animatedValue as? Float

        fraction?.let {
            // With offset.element 200 and fraction 0.5, containerOffset becomes -100, so the views
            // shift up 100 px at alpha 0.5.
            fragment.containerOffset = -offset.element * it

            // Each view is read through the fragment's cache, and a null lookup just skips that
            // view.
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

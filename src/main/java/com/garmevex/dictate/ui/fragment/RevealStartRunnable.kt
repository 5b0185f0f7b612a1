/*
 * Makes the recorder root visible and animates it in, using createRevealAnimator centered on the
 * record button on Lollipop and newer, otherwise a 200 ms fade from transparent. Both paths draw
 * the root on a hardware layer while animating, then drop the layer and call setRevealed(true) on
 * the fragment.
 */
package com.garmevex.dictate.ui.fragment

import android.animation.ObjectAnimator
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.extensions.AnimationEndListener
import com.garmevex.dictate.extensions.isLollipopOrNewer
import com.garmevex.dictate.extensions.createRevealAnimator

/**
 * A Runnable implementation that triggers a start reveal animation.
 * This can use different animation approaches based on the Android version.
 *
 * @param f The fragment hosting the view.
 */
internal class RevealStartRunnable(private val f: OldRecorderFragment) : Runnable {
    /**
     * Runs the start reveal animation. The animation behavior is determined by the Android version.
     */
    override fun run() {
        // If the fragment is no longer added when this runs, nothing is shown or animated.
        if (!f.isAdded) {
            return
        }
        val flRoot = f.getViewById(ViewIds.recorderFragmentRoot) as FrameLayout
        // Made visible before the animation starts so there is something to reveal or fade.
        flRoot.visibility = View.VISIBLE

        val displayLocation = IntArray(2)
        val displayMetrics = DisplayMetrics()
        f.activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        // Gap between display and root height, e.g. 2000 minus 1850 gives 150; a button at window
        // y 1700 with height 112 then gives cy 1700 + 56 - 150 = 1606.
        val bottomPadding: Int = displayMetrics.heightPixels - flRoot.measuredHeight
        (f.getViewById(ViewIds.startRecordingButton) as FloatingActionButton).getLocationInWindow(displayLocation)
        val revealRoot = f.getViewById(ViewIds.recorderFragmentRoot) as FrameLayout?
        val cx = displayLocation[0] + ((f.getViewById(ViewIds.startRecordingButton) as FloatingActionButton).width) / 2
        val cy = displayLocation[1] + ((f.getViewById(ViewIds.startRecordingButton) as FloatingActionButton).height) / 2 - Math
            .abs(bottomPadding)

        val completionAction = fun() {
            revealRoot?.setLayerType(View.LAYER_TYPE_NONE, null)

            f.setRevealed(true)
        }
        revealRoot?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        if (isLollipopOrNewer()) {
            // Falls back to 400 ms when the root or its resources are null.
            val ANIMATION_DURATION = revealRoot?.resources
                ?.getInteger(android.R.integer.config_longAnimTime)?.toLong() ?: 400L
            // Forces full opacity before the reveal, in case the root was left transparent.
            revealRoot?.alpha = 1f

            // If createRevealAnimator returns null, no listener is attached, so setRevealed is not
            // called and the hardware layer stays set.
            createRevealAnimator(revealRoot, cx, cy, true, ANIMATION_DURATION)?.apply {
                addListener(AnimationEndListener(completionAction))
                start()
            }
        } else {
            ObjectAnimator.ofFloat(revealRoot, View.ALPHA, 0f, 1f).apply {
                addListener(AnimationEndListener(completionAction))
                duration = 200
                start()
            }
        }
    }
}

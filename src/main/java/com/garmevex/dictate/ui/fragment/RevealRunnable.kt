package com.garmevex.dictate.ui.fragment

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.widget.FrameLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.extensions.AnimationEndListener
import com.garmevex.dictate.extensions.isLollipopOrNewer
import com.garmevex.dictate.extensions.createRevealAnimator

/**
 * A Runnable that hides the recorder root with a reveal animation centered on the record button,
 * or with a fade out where the reveal is not available.
 *
 * @param f The fragment hosting the view.
 * @param location The window location of the record button.
 * @param offset The vertical offset for the animation.
 * @param endAction Callback action executed after the animation ends.
 */
internal class RevealRunnable(private val f: OldRecorderFragment, private val location: IntArray,
                              private val offset: Int, private val endAction: () -> Unit) : Runnable {
    /**
     * Runs the hide animation. Chooses the animation based on the Android version
     * and starts it with the provided location and offset.
     */
    override fun run() {
        // When the fragment is not ready, nothing animates and endAction is never called.
        if (f.ready()) {
            val flRoot = f.getViewById(ViewIds.recorderFragmentRoot) as FrameLayout?
            val cx = location[0] + (f.getViewById(ViewIds.startRecordingButton) as FloatingActionButton).width / 2
            val cy = location[1] + (f.getViewById(ViewIds.startRecordingButton) as FloatingActionButton).height / 2 - Math
                .abs(offset)
            // The hardware layer is dropped before endAction runs, so the callback sees the view
            // back in normal drawing mode.
            val completionAction = fun() {
                flRoot?.setLayerType(View.LAYER_TYPE_NONE, null)
                endAction()
            }

            flRoot?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            val a: Animator?
            if (isLollipopOrNewer()) {
                // The duration falls back to 400 ms when flRoot is null.
                val ANIMATION_DURATION = flRoot?.resources
                    ?.getInteger(android.R.integer.config_longAnimTime)?.toLong() ?: 400L

                a = createRevealAnimator(flRoot, cx, cy, false, ANIMATION_DURATION)
            } else {
                // Without the reveal, the root fades to alpha 0 over 200 ms and keeps that alpha
                // afterwards.
                a = ObjectAnimator.ofFloat(flRoot, View.ALPHA, 1f, 0f).apply {
                    duration = 200
                }
            }
            // If no animator is created, the completion action and endAction do not run, and the
            // hardware layer stays set.
            a?.let {
                it.addListener(AnimationEndListener(completionAction))
                it.start()
            }
        }
    }
}

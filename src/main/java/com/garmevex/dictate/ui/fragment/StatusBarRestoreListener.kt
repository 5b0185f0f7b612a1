package com.garmevex.dictate.ui.fragment

import android.animation.Animator
import android.os.Build
import android.view.View
import android.view.Window

/**
 * A listener that sets the light status bar flag when the animation ends, on API 23 and newer.
 *
 * @param w The window associated with the status bar.
 * @param f The fragment associated with the listener.
 * @param isLastSequenceContext When false, the light status bar flag is set after the animation.
 */
internal class StatusBarRestoreListener(private val w: Window,
                                        private val f: OldRecorderFragment,
                                        private val isLastSequenceContext: Boolean) : Animator.AnimatorListener {
    override fun onAnimationRepeat(p0: Animator) {}

    /**
     * When isLastSequenceContext is true, the end of the animation leaves the window flags
     * unchanged.
     */
    override fun onAnimationEnd(p0: Animator) {
        if (!isLastSequenceContext) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This assignment replaces all systemUiVisibility flags, so any other flags set
                // earlier are cleared.
                w.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    /**
     * A cancelled animation leaves the same light status bar state as one that finished.
     */
    override fun onAnimationCancel(p0: Animator) = onAnimationEnd(p0)

    override fun onAnimationStart(p0: Animator) {}
}

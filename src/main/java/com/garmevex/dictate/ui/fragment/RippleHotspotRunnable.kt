/*
 * When run, centres the ripple hotspot of the view's background; backgrounds that are not ripples
 * are left unchanged.
 */
package com.garmevex.dictate.ui.fragment

import android.graphics.drawable.RippleDrawable
import android.view.View

internal class RippleHotspotRunnable(private val view: View) : Runnable {
    override fun run() {
        val bg = view.background
        if (bg is RippleDrawable) {
            bg.setHotspot(view.width / 2f, view.height / 2f)
        }
    }
}

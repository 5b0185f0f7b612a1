/*
 * Wraps ViewPager so paging by swipe and by key can be switched off at runtime. While swipeEnabled
 * is false, key, intercept and touch events all return false without reaching the pager.
 */
package com.garmevex.dictate.ui.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class LockableViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    var swipeEnabled = true

    override fun executeKeyEvent(event: KeyEvent) =
        if (swipeEnabled) super.executeKeyEvent(event) else false

    override fun onInterceptTouchEvent(event: MotionEvent?) =
        if (swipeEnabled) super.onInterceptTouchEvent(event) else false

    override fun onTouchEvent(event: MotionEvent?) =
        if (swipeEnabled) {
            super.onTouchEvent(event)
        } else {
            false
        }
}

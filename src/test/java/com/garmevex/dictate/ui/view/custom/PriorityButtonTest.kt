/*
 * Checks that PriorityButton reads its styled attributes and draws three balls whose colours
 * follow the priority. It does this by drawing onto a canvas that records each circle instead of
 * painting it.
 */
package com.garmevex.dictate.ui.view.custom

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.ContextThemeWrapper
import com.garmevex.dictate.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PriorityButtonTest {

    /** Keeps the balls PriorityButton draws: centre y, radius and colour. */
    private class BallCanvas : Canvas() {
        /**
         * Each drawCircle call adds one entry, in call order; cx is not kept.
         */
        val balls = mutableListOf<Triple<Float, Float, Int>>()
        override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) {
            balls += Triple(cy, radius, paint.color)
        }
    }

    private fun ballsFor(button: PriorityButton, priority: ButtonPriority): List<Triple<Float, Float, Int>> {
        button.priority = priority
        // A fresh canvas on each call keeps each priority's balls apart.
        return BallCanvas().also { button.draw(it) }.balls
    }

    @Test fun readsItsStyledAttributesAndLightsTheBallsOfThePriority() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light)
        // No ballSpacing: the spacing falls back to the radius just read.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.ballRadius, "4px")
            .addAttribute(R.attr.disableColor, "#888888")
            .addAttribute(R.attr.normalColor, "#0000ff")
            .addAttribute(R.attr.highColor, "#ff8800")
            .addAttribute(R.attr.urgentColor, "#ff0000")
            .build()
        val button = PriorityButton(context, attrs)
        // A 40 by 60 layout puts the centre at y 30 (60 / 2). With radius 4 and spacing 4, the
        // balls sit at 26, 30 and 34.
        button.layout(0, 0, 40, 60)

        val grey = Color.parseColor("#888888")
        val blue = Color.parseColor("#0000ff")
        val orange = Color.parseColor("#ff8800")
        val red = Color.parseColor("#ff0000")
        // Top, middle and bottom ball around the centre y 30, 4 px apart.
        assertEquals(listOf(Triple(26f, 4f, grey), Triple(30f, 4f, grey), Triple(34f, 4f, grey)),
            ballsFor(button, ButtonPriority.NONE))
        // Normal lights only the bottom ball, high the lower two and urgent all three; the rest
        // keep the disabled grey.
        assertEquals(listOf(grey, grey, blue), ballsFor(button, ButtonPriority.NORMAL).map { it.third })
        assertEquals(listOf(grey, orange, orange), ballsFor(button, ButtonPriority.HIGH).map { it.third })
        assertEquals(listOf(red, red, red), ballsFor(button, ButtonPriority.URGENT).map { it.third })
    }
}

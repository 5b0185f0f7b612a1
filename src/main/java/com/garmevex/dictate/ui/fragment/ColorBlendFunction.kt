/*
 * Linearly blends two packed colors per red, green and blue channel, and invoke lets the object
 * serve as a three-argument blend function.
 */
package com.garmevex.dictate.ui.fragment

import android.graphics.Color

/**
 * Blends two colors channel by channel, weighting the end color by the ratio.
 */
internal object ColorBlendFunction : Function3<Int, Int, Float, Int> {
    override fun invoke(startColor: Int, endColor: Int, ratio: Float): Int {
        return blendColors(startColor, endColor, ratio)
    }

    fun blendColors(startColor: Int, endColor: Int, ratio: Float): Int {
        val inverseRatio = 1 - ratio

        // Alpha is dropped and results are truncated: ratio 0.5 with reds 200 and 100 gives 150.
        return Color.rgb(
            (Color.red(startColor) * inverseRatio + Color.red(endColor) * ratio).toInt(),
            (Color.green(startColor) * inverseRatio + Color.green(endColor) * ratio).toInt(),
            (Color.blue(startColor) * inverseRatio + Color.blue(endColor) * ratio).toInt()
        )
    }
}

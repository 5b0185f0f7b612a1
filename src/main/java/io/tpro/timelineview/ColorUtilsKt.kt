package io.tpro.timelineview

import android.graphics.Color

/**
 * Maps 0-255 channels to 0-1: 255 gives 1.0 and 128 gives about 0.502. Alpha is dropped.
 */
fun rgbComponents(color: Int): FloatArray {
    return floatArrayOf(
            Color.red(color) / 255f,
            Color.green(color) / 255f,
            Color.blue(color) / 255f)
}

fun withAlpha(rgb: FloatArray, alpha: Float): FloatArray {
    return floatArrayOf(rgb[0], rgb[1], rgb[2], alpha)
}

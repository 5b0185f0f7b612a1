/*
 * Turns a packed color int into 0..1 RGB floats and can append alpha as a fourth entry.
 */
package io.tpro.timelineview

import android.graphics.Color

fun rgbComponents(color: Int): FloatArray {
    return floatArrayOf(
            Color.red(color) / 255f,
            Color.green(color) / 255f,
            Color.blue(color) / 255f)
}

/**
 * Reads only the first three entries; any extra entries are dropped.
 */
fun FloatArray.withAlpha(alpha: Float): FloatArray {
    return floatArrayOf(this[0], this[1], this[2], alpha)
}

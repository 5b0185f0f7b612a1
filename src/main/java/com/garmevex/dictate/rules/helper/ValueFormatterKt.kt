/*
 * Rounds a Long to a multiple of 100 based on its remainder: 1207 gives 1300, 1203 gives 1200,
 * 1230 gives 1200 and 1250 gives 1300.
 */
@file:JvmName("ValueFormatterKt")

package com.garmevex.dictate.rules.helper

import kotlin.math.abs

fun Long.roundLastNumberDiffZero(): Long {
    val MID_HUNDRED_VALUE = 100L

    if (this == 0L) return 0L
    val mod = this % MID_HUNDRED_VALUE
    return if (mod > 0) {
        if ((mod > 5 && mod < 10) || mod >= 50) {
            this + MID_HUNDRED_VALUE - mod
        } else {
            this - mod
        }
    } else {
        // For negative values, only a remainder below -5 moves the result down: -1250 gives -1300
        // and -1203 gives -1200.
        if (mod < 0) {
            var rounded = this + abs(mod)
            if (mod < -5) {
                rounded -= MID_HUNDRED_VALUE
            }
            rounded
        } else {
            this
        }
    }

}

/*
 * Holds one shared Float-to-Float function, set once when the object initializes, to the private
 * ClampCurve below.
 */
package io.tpro.timelineview

object CurveHolder {
    val strengthCurve: (Float) -> Float

    init {
        strengthCurve = ClampCurve
    }

    // Shifts the input by -0.5 and clamps the result to [0.025, 1]
    private object ClampCurve : (Float) -> Float {
        /**
         * For example, 0.8 gives about 0.3, 0.4 gives 0.025 and 2.0 gives 1.
         */
        private fun applyCurve(value: Float): Float =
            (value - 0.5f).let {
                (if (it > 0.025f) it * 1f else 0.025f)
                    .let { finalValue ->
                        if (finalValue > 1f) 1f else finalValue
                    }
            }

        override fun invoke(p1: Float): Float = applyCurve(p1)
    }

}

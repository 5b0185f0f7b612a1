/*
 * Low and high Opus complexity bounds, defaulting to 2 and 5.
 */
package com.garmevex.dictate.rules.domain.mappable

data class OpusComplexity(val lowEnd: Int, val highEnd: Int) {
    companion object {
        val default = OpusComplexity(2, 5)
    }
}

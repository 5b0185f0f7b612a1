/*
 * Pull-style source that returns the current amplitude level when asked.
 */
package io.tpro.timelineview

interface AmplitudeCatcher {
    fun getAmplitude(): Float
}

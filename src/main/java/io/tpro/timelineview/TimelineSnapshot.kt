/*
 * Holds a centre index and a visible label count as read-only properties.
 */
package io.tpro.timelineview

class TimelineSnapshot(
    val centerIndex: Int,
    val visibleCount: Int,
    translateX: FloatArray,
    textCenterOffset: FloatArray,
    textSeconds: IntArray,
    texts: Array<String?>
)

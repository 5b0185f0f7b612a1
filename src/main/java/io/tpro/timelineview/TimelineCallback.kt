package io.tpro.timelineview

/**
 * Has no members. TimeLabelRenderer takes one but does not store it.
 */
interface TimelineCallback

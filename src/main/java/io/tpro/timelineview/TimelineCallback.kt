package io.tpro.timelineview

/**
 * Has no members. TimelineRenderer takes one but does not store it.
 */
interface TimelineCallback

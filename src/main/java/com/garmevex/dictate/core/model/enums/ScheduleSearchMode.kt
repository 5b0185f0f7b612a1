package com.garmevex.dictate.core.model.enums

/**
 * The two lists of the subject dialog: the day's schedule, or a search over all subjects.
 */
enum class ScheduleSearchMode {
    SCHEDULE,
    SEARCH
}

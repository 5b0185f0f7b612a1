package com.garmevex.dictate.rules.presenter

import java.util.Date

/**
 * Data class to store selected schedule subject filters.
 */
data class ScheduleSubjectFilters(var date: Date? = null,
                                  var listType: String? = null,
                                  var patientType: String? = null)

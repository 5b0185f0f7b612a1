/*
 * Holds string constants, including names for the schedule and search subject interactors.
 */
package com.garmevex.dictate.rules.presenter

const val SCHEDULE_SUBJECT_INTERACTOR = "SCHEDULE_SUBJECT_INTERACTOR"

const val SEARCH_SUBJECT_INTERACTOR = "SEARCH_SUBJECT_INTERACTOR"

private const val DATE_FORMAT_PARSE = "yyyy-MM-dd'T'hh:mm:ss.sss'Z'"

/*
 * Pairs a count with a list of Subject rows.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.Subject

data class ListCount(val count: Int, val rows: List<Subject>)

/*
 * Page size for history requests; page 3 starts at offset 30.
 */
package com.garmevex.dictate.rules.domain.interactor

const val TASK_HISTORY_LIMIT = 10

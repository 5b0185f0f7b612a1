/*
 * Contract for paged task history with an optional date range and search text. loadData both sets
 * the query and starts the load, and results arrive on Callback.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.mappable.TaskHistoryResult
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import org.threeten.bp.LocalDate

interface TaskHistoryInteractor : Interactor<TaskHistoryInteractor.Callback> {

    var callback: Callback?

    fun loadData(page: Int, dateRange: ClosedRange<LocalDate>?, searchQuery: String)

    interface Callback {
        fun notifyInvalidToken()
        fun onError(error: ErrorMessage)
        fun onTasksLoaded(tasks: TaskHistoryResult?)
    }
}

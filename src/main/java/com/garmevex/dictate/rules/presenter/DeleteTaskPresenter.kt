/*
 * Contract for deleting tasks under a file directory, either one task by uuid or several by
 * integer id. The view only hears of success or an error, and, unlike the other views here, it
 * does not extend View.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface DeleteTaskPresenter {

    fun attachView(view: DeleteTaskView)

    fun deleteTask(fileDir: String,
                   uuid: String)

    fun deleteTask(fileDir: String,
                   taskIds: IntArray)


    interface DeleteTaskView {

        fun showError(error: ErrorMessage)

        fun showTaskDeleted()

    }
}

package com.garmevex.dictate.rules.domain.interactor

/**
 * Used to create task on local storage only if it is offline mode.
 */
interface CreateTaskInteractor : Interactor<CreateTaskInteractor.Callback> {

    interface Callback {
        fun notifyTaskCreated(taskId: Int,
                              deviceId: String,
                              oldTaskId: Int,
                              silent: Boolean)
    }

    var uuid: String?

    var oldTaskId: Int

    var silent: Boolean

}

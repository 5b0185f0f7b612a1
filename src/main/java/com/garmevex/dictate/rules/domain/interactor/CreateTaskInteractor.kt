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

    fun getUuid(): String

    fun setUuid(uuid: String)

    fun getOldTaskId(): Int

    fun getSilent(): Boolean

    fun setOldTaskId(oldTaskId: Int)

    fun setSilent(silent: Boolean)

}

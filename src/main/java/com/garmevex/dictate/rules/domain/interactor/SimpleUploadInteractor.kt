/*
 * Declares an upload action with three settable inputs and a parameterless execute.
 */
package com.garmevex.dictate.rules.domain.interactor

interface SimpleUploadInteractor {
    var masterFileDir: String
    var uuid: String
    var oldTaskId: Int

    fun execute()
}

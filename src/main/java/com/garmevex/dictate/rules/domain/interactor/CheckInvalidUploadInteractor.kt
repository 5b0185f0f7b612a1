/*
 * Declares a check of uploading or transcoding task names against a master file directory.
 */
package com.garmevex.dictate.rules.domain.interactor

interface CheckInvalidUploadInteractor : Interactor<CheckInvalidUploadInteractor.Callback> {

    interface Callback {
        fun invalidTasks(erroredList:List<String>)
    }

    fun check(masterFileDir:String,tasksUploadingTranscoding:List<String>)
}

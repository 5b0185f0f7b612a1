/*
 * Declares a single entry point that receives a DeleteTaskService to be filled.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.service.recorderUpload.DeleteTaskService

interface DeleteTaskServiceInjector {
    fun inject(deleteTaskService: DeleteTaskService)
}

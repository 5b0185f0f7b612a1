/*
 * Declares two inject overloads, one for ResetMixTaskService and one for RecorderService, chosen
 * at compile time by argument type.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.service.taskQueueBuilder.RecorderService
import com.garmevex.dictate.service.taskQueueBuilder.ResetMixTaskService

interface TaskQueueServiceInjector {
    fun inject(resetMixTaskService: ResetMixTaskService)
    fun inject(recorderService: RecorderService)
}

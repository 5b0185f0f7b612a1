/*
 * Declares a single entry point that receives a RecorderUploadService to be filled.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.service.recorderUpload.RecorderUploadService

interface RecorderUploadServiceInjector {
    fun inject(recorderUploadService: RecorderUploadService)
}

/*
 * Declares a single entry point that receives the RecorderSimpleUploadService instance to be
 * filled.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.service.recorderUpload.RecorderSimpleUploadService

interface RecorderSimpleUploadServiceInjector {
    fun inject(recorderSimpleUploadService: RecorderSimpleUploadService)
}

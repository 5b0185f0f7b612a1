/*
 * Declares a job that mixes a source file into a destination file, with flags to remove the
 * source, reverse and append, and encode at an Opus complexity. The callback reports start and
 * finish with a path, an error code with a message, or an exception.
 */
package com.garmevex.dictate.rules.domain.interactor.mixer

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.mappable.OpusComplexity

interface RecordingMixerInteractor : Interactor<RecordingMixerInteractor.Callback> {

    interface Callback {
        fun onRecordingMixError(errorCode: Int, errorMessage: String)
        fun onRecordingMixStarted(absolutePath: String)
        fun onRecordingMixed(absolutePath: String)
        fun notifyException(exception: Exception)
    }

    fun mixRecording(sourceFileName: String,
                     destinationFileName: String,
                     removeSourceFile: Boolean,
                     reverseAndAppend: Boolean,
                     encode: Boolean,
                     comlexity: OpusComplexity)
}

/*
 * Contract that accepts an AudioUploadedResult for an S3 upload; its callback reports success or
 * error by dictation id.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.event.AudioUploadedResult

interface NotifyAudioUploadInteractor : Interactor<NotifyAudioUploadInteractor.Callback> {

    fun notifyAudioUploadedToS3(audioUploadedResult: AudioUploadedResult)

    interface Callback {

        fun onSuccess(dictationID: Int)

        fun onError(dictationID: Int)

    }

}

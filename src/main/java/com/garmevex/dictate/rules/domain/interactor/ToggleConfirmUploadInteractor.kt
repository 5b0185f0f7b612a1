package com.garmevex.dictate.rules.domain.interactor

/**
 * Receives the outcome of flipping the upload confirmation flag.
 */
interface ToggleConfirmUploadInteractor : Interactor<ToggleConfirmUploadInteractor.Callback> {

    interface Callback {
        /**
         * Notifications On/Off process finished success
         */
        fun onNotificationChanged()

        /**
         * Notification On/Off process finished error
         */
        fun onNotificationError()
    }
}

/*
 * Declares a single entry point that receives the DictateFirebaseMessagingService instance to be
 * filled.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.service.pushNotification.DictateFirebaseMessagingService

interface FirebaseMessagingServiceInjector {
    fun inject(dictateFirebaseMessagingService: DictateFirebaseMessagingService)
}

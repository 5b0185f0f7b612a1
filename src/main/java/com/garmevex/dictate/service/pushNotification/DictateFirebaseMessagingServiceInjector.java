/*
 * Sets the FirebaseInstanceIdPresenter on a DictateFirebaseMessagingService. The target field is
 * named presenter rather than after its type, so renaming that field means changing this
 * assignment.
 */
package com.garmevex.dictate.service.pushNotification;

import com.garmevex.dictate.rules.presenter.FirebaseInstanceIdPresenter;

public final class DictateFirebaseMessagingServiceInjector {
    public static void injectFirebaseInstanceIdPresenter(DictateFirebaseMessagingService dictateFirebaseMessagingService, FirebaseInstanceIdPresenter firebaseInstanceIdPresenter) {
        dictateFirebaseMessagingService.presenter = firebaseInstanceIdPresenter;
    }
}

/*
 * Receives Firebase push messages and token refreshes. Incoming data goes either to the Intercom
 * push client or to the app's own handlePushMessage. A new non-blank token triggers Dagger
 * injection of the presenter, which sends the token together with the cache size and SDK level.
 * The one-shot view then invalidates and drops the presenter, and the token is also forwarded to
 * Intercom.
 */
package com.garmevex.dictate.service.pushNotification

import android.os.Build
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.garmevex.dictate.AppGraph
import com.garmevex.dictate.component.DaggerFirebaseMessagingComponent
import com.garmevex.dictate.component.FirebaseMessagingServiceInjector
import com.garmevex.dictate.device.CacheSizeCalculator
import com.garmevex.dictate.di.module.FirebaseModule
import com.garmevex.dictate.messaging.push.handlePushMessage
import com.garmevex.dictate.rules.presenter.FirebaseInstanceIdPresenter
import io.intercom.android.sdk.push.IntercomPushClient
import javax.inject.Inject

class DictateFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Built lazily, so handling messages never creates the component; only onNewToken uses it.
     */
    private val component : FirebaseMessagingServiceInjector by lazy {
        DaggerFirebaseMessagingComponent.newBuilder()
                .appComponent(AppGraph[this].appComponent())
                .firebaseModule(FirebaseModule())
                .build()
    }

    private val intercomPushClient : IntercomPushClient by lazy { IntercomPushClient() }

    @Inject
    @JvmField
    var presenter : FirebaseInstanceIdPresenter? = null

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        remoteMessage.data.let { data ->
            when (intercomPushClient.isIntercomPush(data)) {
                true -> intercomPushClient.handlePush(application, data)
                false -> handlePushMessage(applicationContext, data, remoteMessage)
            }
        }
    }

    override fun onNewToken(firebaseToken: String) {
        super.onNewToken(firebaseToken)
        // Blank tokens are ignored entirely: nothing is injected or sent to the server or to
        // Intercom.
        if (firebaseToken.isNotBlank()) {
            // Injection must come first, because presenter stays null until it is injected.
            component.inject(this)
            // Both callbacks release the presenter after a single update, so a later token refresh
            // has to inject it again.
            presenter?.view = object : FirebaseInstanceIdPresenter.FirebaseIdView {
                override fun showNoUserFound() {
                    presenter?.invalidate()
                    presenter?.view = null
                    presenter = null
                }

                override fun updated() {
                    presenter?.invalidate()
                    presenter?.view = null
                    presenter = null
                }
            }
            // Sends the package name, the token, the current cache size and the SDK level as a
            // string, for example "33" on API 33.
            presenter?.update("com.garmevex.dictate", firebaseToken,
                    CacheSizeCalculator.getCachedSize(applicationContext), Build.VERSION.SDK_INT.toString())
            intercomPushClient.sendTokenToIntercom(application, firebaseToken)
        }
    }
}

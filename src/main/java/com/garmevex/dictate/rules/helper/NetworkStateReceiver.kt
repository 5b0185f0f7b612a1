/*
 * Tracks connectivity from broadcast intents and reports the current state to each listener after
 * every broadcast that carries extras. The connected flag starts false and persists across
 * broadcasts, so listeners hear networkUnavailable until a connected network is seen. Listeners
 * are notified even when the state did not change.
 */
package com.garmevex.dictate.rules.helper

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo

class NetworkStateReceiver : BroadcastReceiver() {
    private val listeners: MutableList<NetworkStateReceiverListener> = mutableListOf()
    private var connected: Boolean = false

    /**
     * A null listener is skipped without any call.
     */
    private fun notifyState(listener: NetworkStateReceiverListener?) {
        if (connected) {
            listener?.networkAvailable()
        } else {
            listener?.networkUnavailable()
        }
    }

    @SuppressLint("MissingPermission")
    override fun onReceive(context: Context, intent: Intent?) {
        // Intents without extras are ignored entirely, with no state change and no notifications.
        intent?.extras?.let {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val activeNetwork = manager?.activeNetworkInfo
            // A null or non-connected active network sets it false
            // only when EXTRA_NO_CONNECTIVITY is true.
            if (activeNetwork != null) {
                // connected to the internet
                if (activeNetwork.state == NetworkInfo.State.CONNECTED) {
                    connected = true
                } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    connected = false
                }
            } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                connected = false
            }

            listeners.forEach {
                notifyState(it)
            }

        }
    }
}

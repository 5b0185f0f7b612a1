/*
 * Turns telephony call-state changes into PhoneCallCallback events and keeps the last state so
 * each transition is reported once. startListening and stopListening share one listener object, so
 * both must be called on the same instance.
 */
package com.garmevex.dictate.device

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

class PhoneCallMonitor(private val callback: PhoneCallCallback) {
    private var lastCallState = TelephonyManager.CALL_STATE_IDLE

    private val phoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            super.onCallStateChanged(state, phoneNumber)
            handleCallState(state)
        }
    }

    private fun handleCallState(state: Int) {
        // A repeated report of the same state is dropped. Since the start state is IDLE, a first
        // IDLE report triggers nothing.
        if (lastCallState == state) return

        when (state) {
            TelephonyManager.CALL_STATE_RINGING -> callback.onRinging()
            TelephonyManager.CALL_STATE_IDLE -> {
                // RINGING, then OFFHOOK, then IDLE gives onRinging and then one onCallEnded. A
                // missed call, RINGING then IDLE, also ends with onCallEnded. OFFHOOK on its own
                // only updates lastCallState.
                if (lastCallState in arrayOf(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK)) {
                    callback.onCallEnded()
                }
            }
        }

        lastCallState = state
    }

    fun startListening(context: Context) {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    fun stopListening(context: Context) {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
    }
}

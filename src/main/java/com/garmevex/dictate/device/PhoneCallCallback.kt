/*
 * Receives call events from PhoneCallMonitor: a phone that is ringing and a call that has ended.
 */
package com.garmevex.dictate.device

interface PhoneCallCallback {
    fun onRinging()
    fun onCallEnded()
}

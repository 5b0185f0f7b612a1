/*
 * Receives one of three outcomes, each with no data: success, failure or an invalid token.
 */
package com.garmevex.dictate.ui.fragment.callbacks

interface AuthCallback {
    fun onAuthSuccess()
    fun onAuthFailure()
    fun onInvalidToken()
}

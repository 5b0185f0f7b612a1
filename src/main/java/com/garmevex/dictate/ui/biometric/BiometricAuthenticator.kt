/*
 * Common contract for fingerprint login that reports readiness and hardware presence and runs one
 * authentication with optional callbacks. The Factory chooses an implementation by platform level,
 * so callers depend only on this interface.
 */
package com.garmevex.dictate.ui.biometric

import android.content.Context
import android.os.Build

import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal

import com.garmevex.dictate.ui.biometric.impl.legacy.LegacyBiometricAuthenticator
import com.garmevex.dictate.ui.biometric.status.FingerprintAuthenticator

interface BiometricAuthenticator {
    val isAvailable: Boolean

    /**
     * All three callbacks default to null, so callers pass only the outcomes they handle.
     */
    fun authenticate(
        cryptoObject: FingerprintManagerCompat.CryptoObject,
        cancellationSignal: CancellationSignal,
        onSuccess: ((FingerprintManagerCompat.AuthenticationResult) -> Unit)? = null,
        onError: ((Error) -> Unit)? = null,
        onHelp: (() -> Unit)? = null
    )

    val isHardwareDetected: Boolean

    companion object Factory {

        /**
         * A null context yields null. API 23 or higher yields FingerprintAuthenticator, and any
         * lower level yields LegacyBiometricAuthenticator.
         */
        fun create(context: Context?): BiometricAuthenticator? {

            if (context == null) {
                return null
            }

            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintAuthenticator(context)
            } else {
                LegacyBiometricAuthenticator()
            }
        }
    }
}

/*
 * Fallback authenticator for platforms below API 23. It reports no fingerprint support and rejects
 * every authentication attempt.
 */
package com.garmevex.dictate.ui.biometric.impl.legacy

import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal

import com.garmevex.dictate.ui.biometric.BiometricAuthenticator

class LegacyBiometricAuthenticator : BiometricAuthenticator {

    /**
     * Nothing in this class assigns these two flags, so both getters return false.
     */
    private var available = false
    private var hardwareDetected = false

    override val isAvailable: Boolean
        get() = available

    override fun authenticate(
        cryptoObject: FingerprintManagerCompat.CryptoObject,
        cancellationSignal: CancellationSignal,
        onSuccess: ((FingerprintManagerCompat.AuthenticationResult) -> Unit)?,
        onError: ((Error) -> Unit)?,
        onHelp: (() -> Unit)?,
    ) {
        // Always throws: devices below API 23 have no native biometric authentication.
        error { error(NotImplementedError("Pre Android 23 devices do not support native biometric authentication")) }
    }

    override val isHardwareDetected: Boolean
        get() = hardwareDetected
}

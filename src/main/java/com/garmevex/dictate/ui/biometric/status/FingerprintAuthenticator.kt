/*
 * Adapts FingerprintHelper to BiometricAuthenticator by turning its typed events into the
 * interface's optional callbacks. Availability means fingerprints are enrolled, and it is queried
 * fresh on each access.
 */
package com.garmevex.dictate.ui.biometric.status

import android.annotation.TargetApi
import android.content.Context
import android.os.Build

import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal

import com.garmevex.dictate.ui.biometric.BiometricAuthenticator
import com.garmevex.dictate.ui.biometric.impl.AuthenticationEvent.EventType.ERROR
import com.garmevex.dictate.ui.biometric.impl.AuthenticationEvent.EventType.HELP
import com.garmevex.dictate.ui.biometric.impl.AuthenticationEvent.EventType.SUCCESS

@TargetApi(Build.VERSION_CODES.M)
class FingerprintAuthenticator constructor(
    context: Context
) : BiometricAuthenticator {

    private val helper: FingerprintHelper = FingerprintHelper(context)

    override val isAvailable: Boolean get() = helper.hasEnrolledFingerprints()

    override val isHardwareDetected: Boolean get() = helper.isHardwareDetected

    override fun authenticate(
        cryptoObject: FingerprintManagerCompat.CryptoObject,
        cancellationSignal: CancellationSignal,
        onSuccess: ((FingerprintManagerCompat.AuthenticationResult) -> Unit)?,
        onError: ((Error) -> Unit)?,
        onHelp: (() -> Unit)?
    ) {
        // Events are dispatched by type, and a callback fires only when the caller supplied it. A
        // FAILED event, meaning a fingerprint was not recognised, falls into the else branch and
        // reaches no callback, so the caller sees only help, a final error or success.
        helper.authenticate(cryptoObject, cancellationSignal) { event ->
            when (event.type) {
                // The helper gives the error text as the result.
                ERROR -> onError?.invoke(Error(event.result?.toString()))
                HELP -> onHelp?.invoke()
                // The safe cast means a SUCCESS event whose payload is not an AuthenticationResult
                // is silently dropped rather than throwing.
                SUCCESS -> {
                    (event.result as? FingerprintManagerCompat.AuthenticationResult)
                        ?.let { onSuccess?.invoke(it) }
                }
                else -> {}
            }
        }
    }
}

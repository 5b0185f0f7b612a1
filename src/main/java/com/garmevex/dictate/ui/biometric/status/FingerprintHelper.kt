/*
 * Wraps FingerprintManagerCompat for API 23 and above. It exposes hardware and enrolment checks
 * and converts each framework authentication callback into an AuthenticationEvent passed to a
 * single listener.
 */
package com.garmevex.dictate.ui.biometric.status

import android.annotation.TargetApi
import android.content.Context
import android.os.Build

import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal

import com.garmevex.dictate.ui.biometric.impl.AuthenticationEvent
import com.garmevex.dictate.ui.biometric.impl.AuthenticationEvent.EventType.ERROR
import com.garmevex.dictate.ui.biometric.impl.AuthenticationEvent.EventType.FAILED
import com.garmevex.dictate.ui.biometric.impl.AuthenticationEvent.EventType.HELP
import com.garmevex.dictate.ui.biometric.impl.AuthenticationEvent.EventType.SUCCESS

@TargetApi(Build.VERSION_CODES.M)
class FingerprintHelper(context: Context) {

    private val manager: FingerprintManagerCompat = FingerprintManagerCompat.from(context)

    val isHardwareDetected: Boolean get() = manager.isHardwareDetected()

    /**
     * Passing cancellationSignal lets the caller stop the scan by cancelling it.
     */
    fun authenticate(
        cryptoObject: FingerprintManagerCompat.CryptoObject,
        cancellationSignal: CancellationSignal,
        completed: ((AuthenticationEvent<*>) -> Unit)
    ) {
        // The 0 is the flags argument and the final null is the handler for callback delivery.
        // Error and help events keep the framework code as messageId and its text as result;
        // FAILED carries nothing, and SUCCESS carries the AuthenticationResult as result.
        manager.authenticate(
            cryptoObject, 0, cancellationSignal, object : FingerprintManagerCompat.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) =
                    completed(AuthenticationEvent(ERROR, errorCode, errString))

                override fun onAuthenticationFailed() = completed(AuthenticationEvent<Nothing?>(FAILED))

                override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) =
                    completed(AuthenticationEvent(HELP, helpCode, helpString))

                override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult) =
                    completed(AuthenticationEvent(SUCCESS, result = result))
            }, null
        )
    }

    /**
     * Queried each time rather than cached, so newly enrolled fingerprints are seen on the next
     * check.
     */
    fun hasEnrolledFingerprints(): Boolean {
        return manager.hasEnrolledFingerprints()
    }
}

/*
 * Runtime exception signalling cancelled biometric authentication, always with the same message.
 */
package com.garmevex.dictate.ui.biometric

class BiometricAuthenticationCancelledException :
    RuntimeException("The Authentication has been cancelled")

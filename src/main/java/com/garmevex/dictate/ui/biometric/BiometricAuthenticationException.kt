/*
 * Runtime exception for biometric authentication, carrying no message or cause.
 */
package com.garmevex.dictate.ui.biometric

class BiometricAuthenticationException : RuntimeException()

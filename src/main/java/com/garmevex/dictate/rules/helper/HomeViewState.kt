/*
 * Holds immutable flags, counts and an optional email as a single state value.
 */
package com.garmevex.dictate.rules.helper

class HomeViewState(
    val draftEnabled: Boolean,
    val approvalEnabled: Boolean,
    val approvalCount: Int,
    val monitoring: Boolean,
    val securityPinLength: Int,
    val email: String?
)

/*
 * Validation outcomes for the email and password fields, with no extra data attached.
 */
package com.garmevex.dictate.rules.helper

enum class AuthField {
    EMPTY_EMAIL,
    INVALID_EMAIL,
    EMPTY_PASSWORD,
    INVALID_PASSWORD,
    SPACES_PASSWORD
}

/*
 * Pairs each constant with its literal service error-code string for matching.
 */
package com.garmevex.dictate.rules.domain.request

enum class AmazonServiceExceptionErrorCode(val message: String) {
    EXPIRED_TOKEN_EXCEPTION("ExpiredTokenException"),
}

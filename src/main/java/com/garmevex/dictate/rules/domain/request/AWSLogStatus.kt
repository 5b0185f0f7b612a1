/*
 * Five status values: failed, success, busy, missing resource, expired token.
 */
package com.garmevex.dictate.rules.domain.request

enum class AWSLogStatus {
    FAILED,
    SUCCESS,
    BUSY,
    NO_RESOURCE_FOUND,
    EXPIRED_TOKEN,
}

/*
 * Immutable value holding a uuid, oldTaskId and silent flag, compared by value.
 */
package com.garmevex.dictate.rules.domain.model

data class PendingUpload(
    val uuid: String,
    val oldTaskId: Int,
    val silent: Boolean
)

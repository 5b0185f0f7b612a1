/*
 * Value grouping a user's integer id, token and intercomHMAC string.
 */
package com.garmevex.dictate.rules.domain.model.event

data class RequestUser(val id: Int, val token: String, val intercomHMAC: String)

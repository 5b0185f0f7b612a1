package com.garmevex.dictate.rules.domain.request

const val AUTHORIZATION = "Authorization"
/**
 * Builds the Authorization header value; token abc gives "Bearer abc".
 */
fun bearer(value: String) = "Bearer $value"

@JvmName("bearerOf")
fun String.bearer() = bearer(this)

/*
 * Shared JSON media type, parsed from its string only once, on first access.
 */
package com.garmevex.dictate.rules.helper

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

val JSON: MediaType by lazy { "application/json; charset=utf-8".toMediaType() }

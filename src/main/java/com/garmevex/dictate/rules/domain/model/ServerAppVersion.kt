package com.garmevex.dictate.rules.domain.model

/**
 * One platform's entry of the server's app versions: key names the platform, value its version.
 */
data class ServerAppVersion(val key: String, val value: String)

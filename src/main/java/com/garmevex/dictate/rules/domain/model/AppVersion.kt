/*
 * Wraps the array of ServerAppVersion entries in one read-only value.
 */
package com.garmevex.dictate.rules.domain.model

open class AppVersion(
    val serverAppVersions: Array<ServerAppVersion>
)

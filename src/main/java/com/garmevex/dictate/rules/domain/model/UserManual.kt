package com.garmevex.dictate.rules.domain.model

import java.util.Date

/**
 * A user manual document: filename is fetched from basePath, date tells when it was last updated.
 */
data class UserManual(val title: String, val filename: String, val basePath: String, val date: Date) {

    val fullAddressPath: String
        get() = basePath + filename
}

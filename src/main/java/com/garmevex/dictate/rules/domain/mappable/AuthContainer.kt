/*
 * Holds a RequestUser, UserSettings and DefaultSettings together in one object; all three
 * references are read-only vals.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.model.DefaultSettings
import com.garmevex.dictate.rules.domain.model.UserSettings
import com.garmevex.dictate.rules.domain.model.event.RequestUser

class AuthContainer(
    val requestUser: RequestUser,
    val userSettings: UserSettings,
    val defaultSettings: DefaultSettings
)

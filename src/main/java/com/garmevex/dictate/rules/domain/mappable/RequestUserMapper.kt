/*
 * Parses a login-style body into an AuthContainer. The user comes from top-level fields, and both
 * settings values come from the nested "settings" object. It returns null when the body does not
 * parse or is not an object.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.event.RequestUser

import okio.BufferedSource

fun mapRequestUser ( bufferedSource : BufferedSource) : AuthContainer? {

    bufferedSource.parse()?.let{



        // Leaving the let block here falls through to the final return null.
        val json = (it as? JsonObject) ?: return@let
        val user = mapRequestUserJsonObject(json)


        val tsUserSettings = json.obj("settings")

        // The user is mapped first because the settings mapping takes its id, which is -1 when
        // "userId" is missing.
        val settings = mapUserSettingsJsonObject(user.id, tsUserSettings)
        val defaultSettings = mapDefaultSettingsJsonObject(tsUserSettings)

        return AuthContainer( user,  settings , defaultSettings )
    }
    return null
}

/**
 * Each missing field gets a default, so even a null object yields a RequestUser with id -1 and
 * empty strings.
 */
private fun mapRequestUserJsonObject(jsonObject: JsonObject?): RequestUser {
    return RequestUser(
    jsonObject?.int("userId") ?: -1,
    jsonObject?.string("token") ?: "" ,
    jsonObject?.string("userHash") ?: ""
    )

}

/*
 * Parses credential JSON from an Okio source: the keys come from the nested "credentials" then
 * "Credentials" object, while the bucket name comes from the top level. mapCredentialInfo wraps
 * that Credential with taskId and fileName into a CredentialInfo.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.mappable.helper.date
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.Credential
import okio.BufferedSource

fun mapCredential(bufferedSource: BufferedSource): Credential? {
    return (parse(bufferedSource) as? JsonObject)?.let { mapCredentialInfo(it) }
}


fun mapCredentialInfo(bufferedSource: BufferedSource): CredentialInfo? {
    val json = parse(bufferedSource) as? JsonObject
    return json?.let { jsonObject ->
        val taskId = jsonObject.int("taskId") ?: -1
        val fileName = jsonObject.string("fileName") ?: ""
        CredentialInfo(mapCredentialInfo(jsonObject), taskId, fileName)
    }
}

private fun mapCredentialInfo(json: JsonObject): Credential? {
    val credentials = json.obj("credentials")
    // If either nesting level is missing, no Credential is built, but CredentialInfo still is,
    // with a null credential.
    val accessKeys = credentials?.obj("Credentials") ?: return null
    return Credential(
        accessKeyId = accessKeys.string("AccessKeyId") ?: "",
        secretAccessKey = accessKeys.string("SecretAccessKey") ?: "",
        sessionToken = accessKeys.string("SessionToken") ?: "",
        bucketName = json.string("bucket") ?: "",
        expiration = accessKeys.date("Expiration")
    )
}

/**
 * The JVM name keeps this extension from clashing with the top-level function of the same name and
 * signature.
 */
@JvmName("mapCredentialInfoOnSource")
fun BufferedSource.mapCredentialInfo(): CredentialInfo? = mapCredentialInfo(this)

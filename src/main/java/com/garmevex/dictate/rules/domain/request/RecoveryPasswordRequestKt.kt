/*
 * Sends a password-recovery request: a JSON body with the email and fixed device and app-version
 * properties is posted with the given client, and the mapped response goes to success.
 */
@file:JvmName("RecoveryPasswordRequestKt")

package com.garmevex.dictate.rules.domain.request

import com.garmevex.dictate.rules.domain.mappable.mapRecoveryPassword
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.helper.JSON
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Produces {"email": email, "properties": {"device", "appVersionValue", "appVersion"}}, serialized
 * with the JSON media type.
 */
fun createEmailRequestBody(email: String): RequestBody {
    val body = JSONObject()
    body.put("email", email)

    val properties = JSONObject()
    properties.put("device", "android")
    properties.put("appVersionValue", 142)
    properties.put("appVersion", "1.16.2")
    body.put("properties", properties)

    return body.toString().toRequestBody(JSON)
}

fun recoveryPassword(
    okHttpClient: OkHttpClient,
    email: String,
    success: (token: String) -> Unit,
    error: (error: ErrorMessage) -> Unit
) {
    post(
        okHttpClient,
        URL.value(URL.RECOVERY_ACCOUNT),
        createEmailRequestBody(email),
        { _, response ->
            run {
                // If mapRecoveryPassword returns null, !! throws NullPointerException here instead
                // of calling error.
                success(response.mapRecoveryPassword()!!)
            }
        },
        error
    )
}

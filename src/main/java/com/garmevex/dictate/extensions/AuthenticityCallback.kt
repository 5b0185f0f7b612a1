/*
 * Turns a device validation result into two callbacks: completed runs on any error or success, and
 * invalidDevice runs after it when the result field is not AUTHENTIC.
 */
package com.garmevex.dictate.extensions

import app.garmerex.validation.ValidationCallback
import org.json.JSONObject

class AuthenticityCallback(private val invalidDevice: () -> Unit, private val completed: () -> Unit) : ValidationCallback {

    override fun onProgress(status: Int?) {}

    override fun onError(errorStr: String) {
        completed()
    }

    override fun onSuccess(result: JSONObject) {
        completed()
        if (result.getString("result") != "AUTHENTIC") {
            invalidDevice()
        }
    }
}

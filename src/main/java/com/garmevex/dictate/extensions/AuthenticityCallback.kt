package com.garmevex.dictate.extensions

import org.json.JSONObject

class AuthenticityCallback(private val invalidDevice: () -> Unit, private val completed: () -> Unit) : h.a.a.a.a.a.a.a {

    override fun c(status: Int?) {}

    override fun b(errorStr: String) {
        completed()
    }

    override fun a(result: JSONObject) {
        completed()
        if (result.getString("result") != "AUTHENTIC") {
            invalidDevice()
        }
    }
}

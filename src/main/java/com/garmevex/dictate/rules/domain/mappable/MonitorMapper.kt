/*
 * Uses org.json rather than Klaxon; getInt throws JSONException when a key is missing.
 */
package com.garmevex.dictate.rules.domain.mappable

import org.json.JSONObject

fun parseMonitorRequest(any: Any): Monitor? {
    return (any as? JSONObject)?.let { Monitor(it.getInt("userId"), it.getInt("type")) }
}

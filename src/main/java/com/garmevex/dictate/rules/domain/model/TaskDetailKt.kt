/*
 * Parcel extensions that store a string map as two parallel string arrays.
 */
@file:JvmName("TaskDetailKt")

package com.garmevex.dictate.rules.domain.model

import android.os.Parcel

fun Parcel.readStringMap(): MutableMap<String, String> {
    val map = mutableMapOf<String, String>()
    val keys = createStringArray()
    val values = createStringArray()
    // Pairs by index: keys [a, b] with values [1, 2] give {a=1, b=2}.
    keys!!.forEachIndexed { index, key ->
        map[key] = values!![index]
    }
    return map
}

fun Parcel.writeStringMap(map: Map<String, String>) {
    writeStringArray(map.keys.toTypedArray())
    writeStringArray(map.values.toTypedArray())
}

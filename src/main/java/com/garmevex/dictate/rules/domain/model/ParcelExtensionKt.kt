/*
 * Parcel helpers that write a Date as its millisecond time, with -1 for null, and a Boolean as 1
 * or 0; any other int reads back as false.
 */
@file:JvmName("ParcelExtensionKt")

package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import java.util.Date

fun Parcel.readDate(): Date? {
    val time = readLong()
    return if (time >= 0) Date(time) else null
}

fun Parcel.writeDate(date: Date?) {
    this.writeLong(date?.time ?: -1)
}

fun Parcel.readCompatBoolean(): Boolean {
    return readInt() == 1
}

fun Parcel.writeCompatBoolean(value: Boolean) {
    writeInt(if (value) 1 else 0)
}

/*
 * Converts dates into day/month/year display strings. Timestamp strings are parsed with one shared
 * formatter and then reformatted, while Date values are formatted directly.
 */
package com.garmevex.dictate.rules.domain.model

import android.annotation.SuppressLint

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@SuppressLint("ConstantLocale")
private val birthDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())

@SuppressLint("ConstantLocale")
private val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

/**
 * Returns the input unchanged when parsing fails or gives null. For example,
 * "2020-01-05T10:00:00.000Z" becomes "05/01/2020", but "yesterday" comes back as is.
 */
fun dateStringToHumanReadable(dateString : String) : String {
    return try {
        birthDateFormat.parse(dateString)?.let {
            simpleDateFormat.format(it)
        }
    } catch (e : ParseException) {
        null
    } ?: dateString
}

fun dateToHumanReadable(date : Date?) : String {
    // A null date gives an empty string.
    if(null == date) return ""
    return simpleDateFormat.format(date).trim()
}
